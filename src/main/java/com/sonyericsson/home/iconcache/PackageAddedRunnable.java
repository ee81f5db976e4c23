/*
 * When run, enqueues an AddPackageTask for one package on the registry's worker; the registry
 * holds it back through runWhenReady until the first full load is done.
 */
package com.sonyericsson.home.iconcache;

final class PackageAddedRunnable
    implements Runnable
{

    final PackageRegistry owner;
    final String packageName;

    PackageAddedRunnable(PackageRegistry packageregistry, String packageName)
    {
        owner = packageregistry;
        this.packageName = packageName;
    }

    @Override
    public final void run()
    {
        owner.workQueue.enqueue(new AddPackageTask(owner, packageName));
    }
}
