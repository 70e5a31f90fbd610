package com.callavia.android.articledetail

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.callavia.android.AppDriver
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ArticleTest {
    private fun find(v: View, text: String): View? = when {
        !v.isShown -> null
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), text) }
        else -> null
    }

    private fun click(root: View, text: String) {
        var v: View? = null
        check(AppDriver.waitFor { v = find(root, text); v != null }) { "no '$text' in ${AppDriver.texts(root)}" }
        while (!v!!.hasOnClickListeners()) v = v!!.parent as View
        v!!.performClick()
    }

    private fun open(title: String): ArticleDetailActivity {
        val main = AppDriver.startApp<Activity>()
        click(main.window.decorView, title)
        val article = AppDriver.follow<ArticleDetailActivity>()
        AppDriver.waitFor { article.binding.rvContent.adapter != null && article.viewModel().article.value != null }
        return article
    }

    private fun ArticleDetailActivity.viewModel() = ViewModelProvider(this)[ArticleDetailViewModel::class.java]

    @Test
    fun readsHeaderBodyAndAuthors() {
        val a = open("Council approves new city budget")
        AppDriver.waitFor { "Jamie Rivera" in AppDriver.texts(a.binding.rvContent) }
        val seen = AppDriver.texts(a.binding.rvContent).map { it.trim() }
        assertTrue(seen.toString(), seen.containsAll(listOf("Council approves new city budget", "By Jamie Rivera", "Jamie Rivera",
            "The city council approved a \$2.1 billion budget on Monday night after a four-hour meeting.")))
        assertEquals(View.GONE, a.binding.clRestricted.root.visibility)
    }
}
