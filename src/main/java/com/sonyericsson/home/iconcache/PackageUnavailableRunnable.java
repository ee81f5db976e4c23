/*
 * When run, enqueues a PackageUnavailableTask for one package on the registry's worker;
 * runWhenReady delays it until the first full load is done.
 */
package com.sonyericsson.home.iconcache;

final class PackageUnavailableRunnable
    implements Runnable
{

    final PackageRegistry owner;
    final String packageName;

    PackageUnavailableRunnable(PackageRegistry packageregistry, String packageName)
    {
        owner = packageregistry;
        this.packageName = packageName;
    }

    @Override
    public final void run()
    {
        owner.workQueue.enqueue(new PackageUnavailableTask(owner, packageName));
    }
}
