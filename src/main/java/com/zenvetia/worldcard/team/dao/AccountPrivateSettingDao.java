package com.zenvetia.worldcard.team.dao;

import com.zenvetia.worldcard.team.entity.AccountPrivateSetting;
import org.springframework.data.jpa.repository.JpaRepository;

/**
 * Per-account private settings.
 */
public interface AccountPrivateSettingDao extends JpaRepository<AccountPrivateSetting, String> {
}
