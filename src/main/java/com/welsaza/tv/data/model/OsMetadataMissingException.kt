/*
 * Signals missing metadata through the fixed message metadata_missing, with no cause.
 */
package com.welsaza.tv.data.model

class OsMetadataMissingException : Exception("metadata_missing")
