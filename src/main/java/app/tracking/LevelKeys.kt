/*
 * Names three levels as the strings "1", "2" and "3".
 */
package app.tracking

object LevelKeys {
    const val LEVEL_ONE = "1"
    const val LEVEL_TWO = "2"
    const val LEVEL_THREE = "3"
}
