package com.jalmevel.game.dial_code

/**
 * One country of the dial-code picker: onCode is the dial code ("+84"), code the ISO country ("VN").
 */
data class CountryCodingV2(
    val onCode: String,
    val code: String,
    val nameEn: String,
    val nameLocal: String,
    val pinyin: String = "",
    val sortLetters: String = "",
    val flag: Any? = null
)
