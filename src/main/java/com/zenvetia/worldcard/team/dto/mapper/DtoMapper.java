/*
 * Single-method contract turning an entity into its DTO; AccountInfoDtoMapper implements it for
 * Account.
 */
package com.zenvetia.worldcard.team.dto.mapper;

/**
 * Turns an entity into its DTO.
 *
 * @param <E> entity type
 * @param <D> DTO type
 */
public interface DtoMapper<E, D> {

    D transformToDto(E entity);
}
