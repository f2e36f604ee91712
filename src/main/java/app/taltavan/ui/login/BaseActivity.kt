/*
 * Base of the screens built on view binding: subclasses say how to inflate, and onCreate sets
 * binding and makes its root the content view.
 */
package app.taltavan.ui.login

import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding

abstract class BaseActivity<VB : ViewBinding> : AppCompatActivity() {
    lateinit var binding: VB

    abstract fun inflateLayout(layoutInflater: LayoutInflater): VB

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // binding is lateinit, so touching it before super.onCreate throws.
        binding = inflateLayout(layoutInflater)
        setContentView(binding.root)
    }
}
