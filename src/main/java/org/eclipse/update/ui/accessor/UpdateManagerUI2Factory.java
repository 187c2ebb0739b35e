/*
 * Adapter factory that, given an interface Class, returns a dynamic proxy implementing it backed
 * by a new UpdateManagerUI2; for anything else it returns itself.
 */
package org.eclipse.update.ui.accessor;

import java.lang.reflect.Proxy;

import org.eclipse.core.runtime.IAdapterFactory;

public class UpdateManagerUI2Factory implements IAdapterFactory {

	public Object getAdapter(Object adaptableObject, @SuppressWarnings("rawtypes") Class adapterType) {
		if (adaptableObject instanceof Class) {
			@SuppressWarnings("unchecked")
			Class adaptableInterface = (Class)adaptableObject;
			if (adaptableInterface.isInterface()) {
				// Each call creates a new handler, so the cached operation is not shared between
				// proxies.
				return Proxy.newProxyInstance(adaptableInterface.getClassLoader(), new Class[]{adaptableInterface}, new UpdateManagerUI2());
			}
		}
		return this;
	}

	public Class[] getAdapterList() {
		// Declares UpdateManagerUI2 as the only adapter type.
		return new Class[]{UpdateManagerUI2.class};
	}

}
