package com.tordanix.okamilib.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.tordanix.okamilib.xutils.view.event.OnClick;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * <p>Activity基类: initLayout sets the content view in onCreate, then every @ViewInject field and
 * @OnClick method of the subclass is bound, so a subclass can use its views right after
 * super.onCreate.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private Handler handler = null;

    /**
     * 设置布局, the subclass calls setContentView here.
     */
    protected abstract void initLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must exist before injectViews, whose findViewById calls read it.
        initLayout();
        // The decor view is the window's root, so any id in the layout is found.
        // BaseActivity.class stops the scan, leaving out this class and AppCompatActivity.
        injectViews(this, BaseActivity.class, getWindow().getDecorView());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending delayed messages are dropped so they never reach a destroyed activity.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Created on first use, on the main looper; every message goes to handleMessage.
     */
    public Handler getHandle() {
        if (handler == null) {
            // Created lazily, so onDestroy finds null when no handler was ever used.
            handler = new BaseHandler(this);
        }
        return handler;
    }

    protected void handleMessage(Message msg) {
    }

    protected void showKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard without forcing it.
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    protected void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token is needed, so editText must be attached to a window.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    private static class BaseHandler extends Handler {
        // Weak, so a queued delayed message does not keep a finished activity reachable.
        private WeakReference<BaseActivity> activityWeakReference;

        BaseHandler(BaseActivity activity) {
            // The main looper whatever thread calls getHandle, so handleMessage runs on the UI
            // thread.
            super(Looper.getMainLooper());
            activityWeakReference = new WeakReference<BaseActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseActivity activity = activityWeakReference.get();
            // null once the activity has been collected; the message is then dropped.
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    /**
     * Binds the @ViewInject fields and @OnClick methods declared by target's class and its
     * superclasses below baseClass, private ones included, looking the ids up under root.
     */
    static void injectViews(final Object target, Class<?> baseClass, View root) {
        // From the concrete class upward, so a subclass's own and inherited annotated members are
        // all bound. A target that does not derive from baseClass is scanned up to Object.
        for (Class<?> cls = target.getClass(); cls != null && cls != baseClass; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                ViewInject viewInject = field.getAnnotation(ViewInject.class);
                if (viewInject == null) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    // findViewById gives null for an id not under root, and the field is then set
                    // to null.
                    field.set(target, root.findViewById(viewInject.value()));
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
            for (final Method method : cls.getDeclaredMethods()) {
                OnClick onClick = method.getAnnotation(OnClick.class);
                if (onClick == null) {
                    continue;
                }
                // method.invoke passes the clicked view, so the method must take exactly one View
                // parameter.
                method.setAccessible(true);
                for (int id : onClick.value()) {
                    // Every id must exist under root; otherwise findViewById gives null and this
                    // throws NullPointerException while binding.
                    root.findViewById(id).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                method.invoke(target, v);
                            } catch (IllegalAccessException e) {
                                throw new RuntimeException(e);
                            } catch (InvocationTargetException e) {
                                // Unwrapped so the method's own exception is the one reported.
                                throw new RuntimeException(e.getCause());
                            }
                        }
                    });
                }
            }
        }
    }
}
