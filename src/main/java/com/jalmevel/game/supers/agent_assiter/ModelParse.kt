/*
 * Lets Fuel turn a response body into a model through the shared gson, using a reflection Type so
 * that generic models keep their type arguments.
 */
package com.jalmevel.game.supers.agent_assiter

import com.github.kittinunf.fuel.core.ResponseDeserializable
import java.io.Reader
import java.lang.reflect.Type

internal val gson = getGson()

class ModelParse<T : Any>(val mType: Type) : ResponseDeserializable<T> {

    constructor(data: Class<T>) : this(data as Type)

    override fun deserialize(reader: Reader): T? {
        return gson.fromJson(reader, mType)
    }

    override fun deserialize(content: String): T? {
        return gson.fromJson(content, mType)
    }
}
