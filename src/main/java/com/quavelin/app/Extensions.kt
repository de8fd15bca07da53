package com.quavelin.app

fun String.isMailLink(): Boolean = startsWith("mailto:")
fun String.isTelLink(): Boolean = startsWith("tel:")
