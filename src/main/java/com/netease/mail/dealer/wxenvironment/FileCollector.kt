/*
 * Zip combiner that keeps only the elements that are File instances, in array order, and drops
 * everything else; an empty array gives an empty list.
 */
package com.netease.mail.dealer.wxenvironment

import io.reactivex.functions.Function
import java.io.File
import java.util.ArrayList

internal object FileCollector: Function<Array<Any>, List<File>> {
    override fun apply(t: Array<Any>): List<File> {
        val files = ArrayList<File>()
        t.forEach {
            if (it is File) {
                files.add(it)
            }
        }
        return files
    }

}
