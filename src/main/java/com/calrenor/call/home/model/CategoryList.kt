package com.calrenor.call.home.model

class CategoryList(var categories: ArrayList<Category>? = null)
