/*
 * Maps one notice row addressed to one receiver within a company, with a category, a type, a
 * content string, a creation time and a read flag. The receiver and company are plain guid
 * strings, and content is stored as given, without parsing.
 */
package com.zenvetia.worldcard.team.entity;

import com.zenvetia.worldcard.team.enums.NotifyCategory;
import com.zenvetia.worldcard.team.enums.NotifyType;
import org.joda.time.DateTime;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * One notice for one receiver; content is the JSON given by the sender.
 */
@Entity
@Table(name = "notice")
public class Notice {

    @Id
    private String guid;

    private String receiverguid;

    private String companyguid;

    /**
     * Both enums are stored by constant name, so renaming a NotifyCategory or NotifyType constant
     * breaks reading older rows.
     */
    @Enumerated(EnumType.STRING)
    private NotifyCategory category;

    @Enumerated(EnumType.STRING)
    private NotifyType type;

    private String content;

    /**
     * Set by callers; nothing here stamps it.
     */
    private DateTime createtime;

    /**
     * Primitive, so a new notice starts unread.
     */
    private boolean isread;

    public Notice() {
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getReceiverGuid() {
        return receiverguid;
    }

    public void setReceiverGuid(String receiverguid) {
        this.receiverguid = receiverguid;
    }

    public String getCompanyGuid() {
        return companyguid;
    }

    public void setCompanyGuid(String companyguid) {
        this.companyguid = companyguid;
    }

    public NotifyCategory getCategory() {
        return category;
    }

    public void setCategory(NotifyCategory category) {
        this.category = category;
    }

    public NotifyType getType() {
        return type;
    }

    public void setType(NotifyType type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public DateTime getCreateTime() {
        return createtime;
    }

    public void setCreateTime(DateTime createtime) {
        this.createtime = createtime;
    }

    public boolean isRead() {
        return isread;
    }

    public void setRead(boolean isread) {
        this.isread = isread;
    }
}
