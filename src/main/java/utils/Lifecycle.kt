package utils

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Runs block in a coroutine that is cancelled when this owner is destroyed. */
fun LifecycleOwner.launchWithLifecycle(block: suspend CoroutineScope.() -> Unit) =
    lifecycleScope.launch(block = block)
