// Stand-in for the kernel: reads and writes files in the kernel's boot directory.
package org.dorvitor.layer0.boot;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.dorvitor.container.IKernel;
import org.dorvitor.layer0.representation.IBinaryStreamRepresentation;

public class BootPersistence
{
	public static IBinaryStreamRepresentation sourceBootResource(String aName, IKernel aKernel) throws IOException
	{
		byte[] bytes = Files.readAllBytes(new File(aKernel.getBootDirectory(),aName).toPath());
		return () -> bytes;
	}
	public static void sinkBootResource(String aName, IBinaryStreamRepresentation aRepresentation, IKernel aKernel) throws IOException
	{
		Files.write(new File(aKernel.getBootDirectory(),aName).toPath(),aRepresentation.getBytes());
	}
}
