/*
 * Private log tag and the job-title strings for director and writer credits.
 */
package com.welsaza.tv.data.repository

private const val TAG = "PersonDetailsRepo"

private const val JOB_DIRECTOR = "Director"

private const val JOB_WRITER = "Writer"
