package com.tellano.engine.manager.impl;

import com.welrano.utils.PTDebug;
import com.tellano.engine.TellanoRunConfig;
import com.tellano.engine.manager.EventManager;
import com.tellano.event.Event;
import com.tellano.event.Handle;
import com.tellano.event.handler.EventHandler;
import com.tellano.event.handler.OnceEventHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Dispatches each event to every registered handler method marked with a matching {@link Handle},
 * private and inherited ones included. A {@link OnceEventHandler} is unregistered as it handles its
 * first event. Events may be dispatched from any thread; handlers run on the dispatching thread.
 */
public class EventManagerImpl implements EventManager {

	/**
	 * Iterating a copy-on-write list walks a snapshot, so handlers added or removed during a
	 * dispatch do not disturb the current loop.
	 */
	private final CopyOnWriteArrayList<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();

	/**
	 * Two threads may compute the same class at once. Both build equal lists, and the last put
	 * wins.
	 */
	private final Map<Class<?>, List<Method>> methodCache = new ConcurrentHashMap<Class<?>, List<Method>>();

	@Override
	public void init(TellanoRunConfig config) {
	}

	@Override
	public void release() {
		handlers.clear();
	}

	@Override
	public <E extends Event> void dispatchEvent(E event) {
		for (EventHandler handler : handlers) {
			// Matches are collected before any removal. A once-handler is taken out only by an
			// event it has a method for, and it stays registered through other events.
			List<Method> matching = new ArrayList<Method>();
			for (Method method : handleMethods(handler.getClass())) {
				if (method.getAnnotation(Handle.class).value().isInstance(event)) {
					matching.add(method);
				}
			}
			// A once-handler is removed before it runs, so two threads cannot both hand it an event.
			if (matching.isEmpty() || (handler instanceof OnceEventHandler && !handlers.remove(handler))) {
				continue;
			}
			for (Method method : matching) {
				try {
					// Every matching method of a handler runs. isInstance also matches subclasses,
					// so a method declared for Event receives every event.
					method.invoke(handler, event);
				} catch (InvocationTargetException e) {
					PTDebug.log_warning("EventManager", "Handler " + method + " threw on " + event.getClass().getSimpleName());
					PTDebug.log_warning(e.getCause());
				} catch (Exception e) {
					PTDebug.log_warning(e);
				}
			}
		}
	}

	@Override
	public void registerEventHandler(EventHandler handler) {
		if (handler != null) {
			handlers.addIfAbsent(handler);
		}
	}

	@Override
	public void unRegisterEventHandler(EventHandler handler) {
		handlers.remove(handler);
	}

	private List<Method> handleMethods(Class<?> clazz) {
		List<Method> methods = methodCache.get(clazz);
		if (methods != null) {
			return methods;
		}
		methods = new ArrayList<Method>();
		Set<String> overridden = new HashSet<String>();
		// The walk goes from the class upward, so a subclass's method records its signature before
		// the superclass method it overrides.
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Method method : c.getDeclaredMethods()) {
				// The signature is the name plus parameter types; the return type is not part of
				// it.
				String signature = method.getName() + Arrays.toString(method.getParameterTypes());
				boolean isPrivate = Modifier.isPrivate(method.getModifiers());
				// A subclass's override is reached through the virtual call: the overridden one is skipped.
				if (!isPrivate && !overridden.add(signature)) {
					continue;
				}
				// Annotated methods without exactly one parameter are skipped without notice.
				if (method.getAnnotation(Handle.class) == null || method.getParameterTypes().length != 1) {
					continue;
				}
				// This is needed for the private handler methods, such as
				// PaymentHandler.onPayment.
				method.setAccessible(true);
				methods.add(method);
			}
		}
		methodCache.put(clazz, methods);
		return methods;
	}
}
