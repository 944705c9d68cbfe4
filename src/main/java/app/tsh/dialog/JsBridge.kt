package app.tsh.dialog

/** An object the page reaches as window.<methodName()>. */
interface JsBridge {
    fun methodName(): String
}
