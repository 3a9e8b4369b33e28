package com.zenvetia.worldcard.team.dao;

import com.zenvetia.worldcard.team.entity.Contactimage;
import org.springframework.data.jpa.repository.JpaRepository;

/**
 * Contact image rows without their binary content.
 */
public interface ContactImageDao extends JpaRepository<Contactimage, String> {
}
