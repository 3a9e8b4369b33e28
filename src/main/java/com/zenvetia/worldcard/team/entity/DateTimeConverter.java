/*
 * Converts between Joda DateTime and java.sql.Timestamp through epoch milliseconds, and passes
 * null through unchanged in both directions.
 */
package com.zenvetia.worldcard.team.entity;

import java.sql.Timestamp;
import javax.persistence.AttributeConverter;
import javax.persistence.Converter;
import org.joda.time.DateTime;

/**
 * Stores every Joda DateTime attribute as a SQL timestamp (local time of the JVM's zone).
 */
@Converter(autoApply = true)
public class DateTimeConverter implements AttributeConverter<DateTime, Timestamp> {

    @Override
    public Timestamp convertToDatabaseColumn(DateTime attribute) {
        return attribute == null ? null : new Timestamp(attribute.getMillis());
    }

    @Override
    public DateTime convertToEntityAttribute(Timestamp dbData) {
        // The instant survives the round trip, but the original zone does not.
        return dbData == null ? null : new DateTime(dbData.getTime());
    }
}
