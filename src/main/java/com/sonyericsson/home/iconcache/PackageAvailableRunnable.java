/*
 * When run, enqueues a PackageAvailableTask for one package on the registry's worker; runWhenReady
 * delays it until the first full load is done.
 */
package com.sonyericsson.home.iconcache;

final class PackageAvailableRunnable
    implements Runnable
{

    final PackageRegistry owner;
    final String packageName;

    PackageAvailableRunnable(PackageRegistry packageregistry, String packageName)
    {
        owner = packageregistry;
        this.packageName = packageName;
    }

    @Override
    public final void run()
    {
        owner.workQueue.enqueue(new PackageAvailableTask(owner, packageName));
    }
}
