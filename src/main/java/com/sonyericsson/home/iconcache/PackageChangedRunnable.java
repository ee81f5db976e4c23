/*
 * When run, enqueues a PackageChangedTask for one package on the registry's worker; runWhenReady
 * delays it until the first full load is done.
 */
package com.sonyericsson.home.iconcache;

final class PackageChangedRunnable
    implements Runnable
{

    final PackageRegistry owner;
    final String packageName;

    PackageChangedRunnable(PackageRegistry packageregistry, String packageName)
    {
        owner = packageregistry;
        this.packageName = packageName;
    }

    @Override
    public final void run()
    {
        owner.workQueue.enqueue(new PackageChangedTask(owner, packageName));
    }
}
