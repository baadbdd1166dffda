/*
 * A function object that returns null for every item passed in.
 */
package com.welsaza.tv.ui.details

object SubtitlesTabBodyNullLambda : (Any?) -> Nothing? {

    override fun invoke(item: Any?): Nothing? = null
}
