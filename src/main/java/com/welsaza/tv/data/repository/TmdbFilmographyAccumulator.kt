package com.welsaza.tv.data.repository
