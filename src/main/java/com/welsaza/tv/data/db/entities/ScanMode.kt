package com.welsaza.tv.data.db.entities

/**
 * Scan behaviour per library root. `RECURSIVE` walks the whole subtree;
 * `FLAT` looks only at direct children of the folder.
 */
enum class ScanMode { RECURSIVE, FLAT }
