// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: fills @ViewInject fields and binds
// @OnClick methods of a target (and its own superclasses) by reflection. A view not found leaves its field alone,
// so a second inject into another root keeps what the first one set.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

	public static void inject(Activity activity) {
		inject(activity, activity.getWindow().getDecorView());
	}

	public static void inject(final Object target, View root) {
		try {
			for (Class<?> c = target.getClass(); !isFrameworkClass(c); c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					ViewInject inject = field.getAnnotation(ViewInject.class);
					View view = inject == null ? null : root.findViewById(inject.value());
					if (view != null) {
						field.setAccessible(true);
						field.set(target, view);
					}
				}
				for (final Method method : c.getDeclaredMethods()) {
					OnClick onClick = method.getAnnotation(OnClick.class);
					if (onClick == null) {
						continue;
					}
					method.setAccessible(true);
					for (int id : onClick.value()) {
						View view = root.findViewById(id);
						if (view != null) {
							view.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									invoke(method, target, v);
								}
							});
						}
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static boolean isFrameworkClass(Class<?> c) {
		String name = c.getName();
		return name.startsWith("android.") || name.startsWith("java.");
	}

	private static void invoke(Method method, Object target, View v) {
		try {
			method.invoke(target, v);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
