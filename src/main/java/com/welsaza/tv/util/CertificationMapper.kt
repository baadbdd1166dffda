package com.welsaza.tv.util

object CertificationMapper {
    private val maps: Map<String, Map<String, Int>> = mapOf(
        "US" to mapOf(
            "G" to 0, "PG" to 7, "PG-13" to 13, "R" to 16, "NC-17" to 18,
            "TV-Y" to 0, "TV-Y7" to 7, "TV-G" to 0, "TV-PG" to 7, "TV-14" to 13, "TV-MA" to 16
        ),
        "GB" to mapOf("U" to 0, "PG" to 7, "12A" to 13, "12" to 13, "15" to 16, "18" to 18, "R18" to 18),
        "DE" to mapOf(
            "0" to 0, "6" to 7, "12" to 13, "16" to 16, "18" to 18,
            "FSK 0" to 0, "FSK 6" to 7, "FSK 12" to 13, "FSK 16" to 16, "FSK 18" to 18
        ),
        "FR" to mapOf("U" to 0, "10" to 7, "12" to 13, "16" to 16, "18" to 18),
        "AU" to mapOf("G" to 0, "PG" to 7, "M" to 13, "MA15+" to 16, "R18+" to 18, "X18+" to 18),
        "CA" to mapOf("G" to 0, "PG" to 7, "14A" to 13, "18A" to 18, "R" to 16, "A" to 18),
        "BR" to mapOf("L" to 0, "10" to 7, "12" to 13, "14" to 13, "16" to 16, "18" to 18),
        "NL" to mapOf("AL" to 0, "6" to 7, "9" to 7, "12" to 13, "16" to 16, "18" to 18),
        "ES" to mapOf("APTA" to 0, "7" to 7, "12" to 13, "16" to 16, "18" to 18),
        "MX" to mapOf("AA" to 0, "A" to 0, "B" to 7, "B-15" to 13, "C" to 16, "D" to 18),
        "JP" to mapOf("G" to 0, "PG12" to 13, "R15+" to 16, "R18+" to 18),
        "IN" to mapOf("U" to 0, "U/A" to 7, "A" to 18),
        "KR" to mapOf("ALL" to 0, "12" to 13, "15" to 16, "18" to 18),
        "IT" to mapOf("T" to 0, "VM14" to 13, "VM18" to 18),
    )

    /** Returns the minimum age implied by (country, certification), or null if unknown. */
    fun toMinimumAge(country: String?, certification: String?): Int? {
        if (country == null || certification == null) return null
        val direct = maps[country]?.get(certification)
        if (direct != null) return direct
        // Fall back to US if the country-specific lookup missed
        return maps["US"]?.get(certification)
    }

    /** True if (cert, country) is allowed under a given user age-restriction level.
     *  Null ageRestriction means "no limit" → allowed. Unknown cert is allowed by default
     *  (caller may want to flag this; here we are permissive). */
    fun isAllowed(country: String?, certification: String?, ageRestriction: Int?): Boolean {
        if (ageRestriction == null) return true
        val min = toMinimumAge(country, certification) ?: return true
        return min <= ageRestriction
    }
}
