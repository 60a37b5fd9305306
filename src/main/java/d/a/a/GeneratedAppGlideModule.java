/*
 * Abstract Glide module base: subclasses supply the excluded module classes, and no request
 * manager factory is provided.
 */
package d.a.a;

import java.util.Set;

abstract class GeneratedAppGlideModule extends com.bumptech.glide.module.AppGlideModule {
    abstract Set<Class<?>> getExcludedModuleClasses();
    com.bumptech.glide.manager.RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() { return null;  }
}
