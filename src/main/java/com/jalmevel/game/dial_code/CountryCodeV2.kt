package com.jalmevel.game.dial_code

/**
 * One country of the dial-code picker: dialCode is its dial code ("+84"), code its ISO country ("VN").
 */
data class CountryCodeV2(
    val dialCode: String,
    val code: String,
    val nameEn: String,
    val nameLocal: String,
    val pinyin: String = "",
    val sortLetters: String = "",
    val flag: Any? = null
)
