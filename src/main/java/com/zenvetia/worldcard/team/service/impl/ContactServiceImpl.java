package com.zenvetia.worldcard.team.service.impl;

import com.zenvetia.worldcard.team.service.ContactService;
import org.springframework.stereotype.Service;

/** Bean behind the ContactService fields; no member is used yet. */
@Service
public class ContactServiceImpl implements ContactService {
}
