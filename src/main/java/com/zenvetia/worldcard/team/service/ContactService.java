package com.zenvetia.worldcard.team.service;

/** Injected by AccountServiceImpl and MycardUnauthController; no member is used yet. */
public interface ContactService {
}
