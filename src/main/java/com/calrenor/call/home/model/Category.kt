package com.calrenor.call.home.model

class Category(
    var id: Long = 0,
    var sort: Int = 0,
    var status: Int = 0,
    var categoryName: String? = null,
    var categoryNameEn: String? = null
)
