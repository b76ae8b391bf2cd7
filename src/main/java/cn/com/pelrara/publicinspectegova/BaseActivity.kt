/*
 * Base for screens that pair an activity with a presenter: onCreate inflates the subclass's layout
 * and binds ButterKnife, then calls initData, and onDestroy unbinds the views and destroys the
 * presenter. Every inflated tag goes through ThirdViewUtil first, and normal inflation is used
 * when it returns null. The class also supplies a per-activity cache, built lazily, and the
 * ActivityEvent subject used for lifecycle tracking.
 */
package cn.com.pelrara.publicinspectegova

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.AttributeSet
import android.view.View
import butterknife.ButterKnife
import butterknife.Unbinder
import com.jess.arms.base.delegate.IActivity
import com.jess.arms.integration.cache.Cache
import com.jess.arms.integration.cache.CacheType
import com.jess.arms.integration.lifecycle.ActivityLifecycleable
import com.jess.arms.mvp.IPresenter
import com.jess.arms.utils.ThirdViewUtil
import com.trello.rxlifecycle2.android.ActivityEvent
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

/**
 * Activity 基类：加载布局、绑定 ButterKnife、在销毁时释放 presenter
 */
abstract class BaseActivity<P : IPresenter> : AppCompatActivity(), IActivity, ActivityLifecycleable {

    var presenter: P? = null

    private var cache: Cache<String, Any>? = null
    private var unbinder: Unbinder? = null

    protected val simpleName = this.javaClass.simpleName

    private val lifecycleSubject = BehaviorSubject.create<ActivityEvent>()


    /**
     * Synchronized so that two first calls cannot build two caches. The first call builds an
     * activity-scoped cache from the app component, and later calls return that same cache.
     */
    @Synchronized
    override fun provideCache(): Cache<String, Any> {
        if (cache == null) {
            cache = com.jess.arms.utils.ArmsUtils.obtainAppComponentFromContext(this).cacheFactory().build(CacheType.ACTIVITY_CACHE) as Cache<String, Any>
        }
        return cache!!
    }


    override fun provideLifecycleSubject(): Subject<ActivityEvent> {
        return lifecycleSubject
    }

    override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? {
        val view = ThirdViewUtil.convertAutoView(name, context, attrs)
        return if (view == null) super.onCreateView(name, context, attrs) else view
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Layout errors are only printed. initData() still runs even if setContentView failed.
        try {
            val layoutResID = getLayoutId(savedInstanceState)
            //如果 getLayoutId() 返回0,框架则不会调用setContentView(),当然也不会 Bind ButterKnife
            if (layoutResID != 0) {
                setContentView(layoutResID)
                //绑定到butterknife
                unbinder = ButterKnife.bind(this)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Runs after binding, so bound view fields are already set when subclasses initialize.
        initData(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Unbinder.EMPTY has nothing to release, and a null unbinder means no layout was bound.
        if (unbinder != null && unbinder !== Unbinder.EMPTY)
            unbinder!!.unbind()
        unbinder = null

        // The reference is cleared after onDestroy, so the finished activity no longer holds the
        // presenter.
        if (presenter != null)
            presenter!!.onDestroy()
        this.presenter = null
    }


    override fun useEventBus(): Boolean {
        return true
    }


    override fun useFragment(): Boolean {
        return true
    }
}
