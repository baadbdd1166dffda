/*
 * Marks a binding as the process-wide coroutine scope, kept at runtime for injection.
 */
package com.welsaza.tv.di

import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class ApplicationScope
