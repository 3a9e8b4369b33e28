package com.zenvetia.worldcard.team.dao;

import com.zenvetia.worldcard.team.entity.Contactimagewithcontent;
import org.joda.time.DateTime;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

/**
 * Contact image rows with their binary content.
 */
public interface ContactImageContentDao extends JpaRepository<Contactimagewithcontent, String> {

    /** A null contentData matches rows without content. */
    Page<Contactimagewithcontent> findByContentDataAndIsdeleted(Pageable pageable, byte[] contentData, boolean isdeleted);

    /** Images created before the time line that still have a contact or content. */
    @Query(value = "select i from Contactimagewithcontent i where i.createtime < ?1"
            + " and (i.contact is not null or i.contentData is not null)",
            countQuery = "select count(i) from Contactimagewithcontent i where i.createtime < ?1"
            + " and (i.contact is not null or i.contentData is not null)")
    Page<Contactimagewithcontent> findBeforebyGroup(DateTime timeline, Pageable pageable);
}
