package com.jalmevel.game.supers.models

/**
 * The "info" object of a login reply; nothing reads its content.
 */
class InfoConfig
