/*
 * Holds a country record that also carries a type string, built either by Jackson from JSON or by
 * the MaxMind DB decoder. Every constructor ends in the Jackson-annotated seven-argument one,
 * which passes the shared fields to Country and keeps only type here. The decoder constructor
 * first turns boxed database values into the int and boolean forms. The copy constructor rebuilds
 * an instance with a new locale list.
 */
package com.maxmind.geoip2.record;

import com.fasterxml.jackson.annotation.JacksonInject;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.maxmind.db.MaxMindDbConstructor;
import com.maxmind.db.MaxMindDbParameter;

import java.util.List;
import java.util.Map;

/**
 * Contains data for the represented country record associated with an IP
 * address.
 */
public final class RepresentedCountry extends Country {
    /**
     * Stays null when built by the no-argument constructor or when the source has no type.
     */
    private final String type;

    public RepresentedCountry() {
        // Every field is null and isInEuropeanUnion is false.
        this(null, null, null, false, null, null, null);
    }


    public RepresentedCountry(List<String> locales, Integer confidence,
                              Integer geoNameId, String isoCode, Map<String, String> names, String type) {
        // This form has no EU flag, so it is always false.
        this(locales, confidence, geoNameId, false, isoCode, names, type);
    }

    public RepresentedCountry(@JacksonInject("locales") List<String> locales,
                              @JsonProperty("confidence") Integer confidence,
                              @JsonProperty("geoname_id") Integer geoNameId,
                              @JsonProperty("is_in_european_union") boolean isInEuropeanUnion,
                              @JsonProperty("iso_code") String isoCode,
                              @JsonProperty("names") Map<String, String> names,
                              @JsonProperty("type") String type
    ) {
        // Country keeps the shared fields, so this class stores only type.
        super(locales, confidence, geoNameId, isInEuropeanUnion, isoCode, names);
        this.type = type;
    }

    @MaxMindDbConstructor
    public RepresentedCountry(
            @MaxMindDbParameter(name = "locales") List<String> locales,
            @MaxMindDbParameter(name = "confidence") Integer confidence,
            @MaxMindDbParameter(name = "geoname_id") Long geoNameId,
            @MaxMindDbParameter(name = "is_in_european_union") Boolean isInEuropeanUnion,
            @MaxMindDbParameter(name = "iso_code") String isoCode,
            @MaxMindDbParameter(name = "names") Map<String, String> names,
            @MaxMindDbParameter(name = "type") String type
    ) {
        // The database gives the geoname id as a Long and the EU flag as a Boolean. A null id
        // stays null and a null flag becomes false; for example, a Long of 42 becomes the Integer
        // 42.
        this(locales, confidence, geoNameId != null ? geoNameId.intValue() : null, isInEuropeanUnion != null ? isInEuropeanUnion.booleanValue() : false, isoCode, names, type);
    }

    public RepresentedCountry(RepresentedCountry country, List<String> locales) {
        // Copies every field from country except locales; country must not be null.
        this(locales,
                country.getConfidence(),
                country.getGeoNameId(),
                country.isInEuropeanUnion(),
                country.getIsoCode(),
                country.getNames(),
                country.getType());
    }

    /**
     * @return The type as a string.
     */
    public String getType() {
        return this.type;
    }


}
