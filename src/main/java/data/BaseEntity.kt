package data

/** Base of the server's entities: carries the envelope's error code and message (configs.get fills them). */
open class BaseEntity {
    var errorCode: Int? = null
    var errorMessage: String? = null
}
