// Stands in for the "upload patch" page of the MC's admin interface (a separate web
// application): it stores a patch jar in the MC database's CmConfigFiles table through the program's own
// CmConfigFilesTable.add, with the jar's manifest (build type, version, build number) and the user.
// Arguments: <mc dir name> <patch.jar> [user]; the database is the MC's, named by the environment
// variables FEWS_MC_<mc dir name>_DATABASE_URL, _DATABASE_USER and _DATABASE_ENCRYPTED_PASSWORD.
package nl.ixvodex.fews.admininterface;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import nl.ixvodex.fews.common.mc.config.McConfigUtils;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.tables.CmConfigFilesTable;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.XManifest;
import nl.ixvodex.util.io.FastBufferedInputStream;

public final class UploadPatch {
	private UploadPatch() {
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("Usage: UploadPatch <mc dir name> <patch.jar> [user]");
			System.exit(1);
		}
		File patch = new File(args[1]);
		XManifest manifest = SystemUtils.getManifest(patch);
		if (manifest == null) {
			System.err.println(patch + " is no jar with a manifest");
			System.exit(1);
		}
		FewsSqlUtils.initJdbc();
		try (ExtendedDataSource dataSource = McConfigUtils.createDataSource("AdminInterface", 1, Long.MIN_VALUE, "FEWS_MC_" + args[0] + "_");
			 InputStream in = Files.newInputStream(patch.toPath())) {
			new CmConfigFilesTable(dataSource).add(new FastBufferedInputStream(in, patch), manifest, args.length > 2 ? args[2] : System.getProperty("user.name"));
		}
		System.out.println("Uploaded " + patch + ", version " + manifest.getImplementationVersion() + ", build " + manifest.getBuildNumber() + ", base builds " + java.util.Arrays.toString(manifest.getBaseBuildNumbers()));
	}
}
