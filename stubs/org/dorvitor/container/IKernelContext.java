// Stand-in for the kernel's API: the kernel as an endpoint reaches it.
package org.dorvitor.container;

public interface IKernelContext
{
	IKernel getKernel();
}
