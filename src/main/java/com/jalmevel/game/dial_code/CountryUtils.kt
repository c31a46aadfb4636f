package com.jalmevel.game.dial_code

import java.util.Locale

/**
 * Dial codes by ISO country, and the picker's country list (names from the JDK's locale data).
 */
object CountryUtils {
    private const val TABLE =
        "AE+971,AR+54,AT+43,AU+61,BD+880,BE+32,BG+359,BH+973,BN+673,BR+55,CA+1,CH+41,CL+56,CN+86," +
                "CO+57,CZ+420,DE+49,DK+45,DZ+213,EG+20,ES+34,FI+358,FR+33,GB+44,GR+30,HK+852,HU+36," +
                "ID+62,IE+353,IL+972,IN+91,IQ+964,IR+98,IT+39,JO+962,JP+81,KH+855,KR+82,KW+965,KZ+7," +
                "LA+856,LB+961,LK+94,MA+212,MM+95,MN+976,MO+853,MX+52,MY+60,NG+234,NL+31,NO+47,NP+977," +
                "NZ+64,OM+968,PE+51,PH+63,PK+92,PL+48,PT+351,QA+974,RO+40,RU+7,SA+966,SE+46,SG+65," +
                "TH+66,TN+216,TR+90,TW+886,UA+380,US+1,UY+598,UZ+998,VE+58,VN+84,YE+967,ZA+27"

    private val dialCodes: Map<String, String> = TABLE.split(",").associate {
        val i = it.indexOf('+')
        it.substring(0, i) to it.substring(i)
    }

    /** The dial code of the locale's country, or "" for a country not in the table. */
    @JvmStatic
    fun getDialCodeByLocale(locale: Locale): String {
        return dialCodes[locale.country.uppercase(Locale.US)] ?: ""
    }

    /** Every country of the table, named in English and in the given locale, sorted by English name. */
    @JvmStatic
    fun countryList(locale: Locale): List<CountryCodeV2> {
        return dialCodes.map { (iso, dial) ->
            val country = Locale("", iso)
            CountryCodeV2(dial, iso, country.getDisplayCountry(Locale.US), country.getDisplayCountry(locale))
        }.sortedBy { it.nameEn }
    }
}
