/*
 * Base screen that shows its layout by id and builds its binding by reflection from the subclass's
 * type argument. The lookup reads only the direct superclass's first type argument, so a class
 * must extend BaseActivity<SomeBinding> directly. The binding's one-View constructor gets the
 * content frame's first child, and initView then initData run only after binding is set.
 */
package com.games.yikegames.base

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import java.lang.reflect.ParameterizedType

/**
 * Shows layoutId, binds it to VB (whose constructor takes the layout's root), then runs initView
 * and initData.
 */
abstract class BaseActivity<VB : Any>(private val layoutId: Int) : AppCompatActivity() {

    lateinit var binding: VB

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        val bindingClass = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<*>
        val root = findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
        @Suppress("UNCHECKED_CAST")
        binding = bindingClass.getConstructor(View::class.java).newInstance(root) as VB
        initView()
        initData()
    }

    abstract fun initView()

    abstract fun initData()
}
