/*
 * Static helpers used at process start: finding the launching parent process, writing a pid file
 * and killing an earlier instance recorded in one, checking a patch jar against the loaded base
 * build, taking a running-file lock, and building a database data source from environment
 * variables. The two-line pid file that writePid writes (pid, then the process start time in GMT)
 * is the format killOldInstance reads back, and the start time tells the original process apart
 * from one that later reused the pid. getDatabaseUrlUserPassword gets connection details either
 * from plain variables or from an Azure Key Vault secret, and createDataSource requires its
 * result.
 */
package nl.ixvodex.fews.common.util;

import com.azure.core.client.traits.TokenCredentialTrait;
import com.azure.identity.DefaultAzureCredential;
import com.azure.identity.DefaultAzureCredentialBuilder;
import com.azure.security.keyvault.secrets.SecretClientBuilder;
import com.sun.nio.file.ExtendedOpenOption;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;

import nl.ixvodex.fews.common.basebuilds.BaseBuildUtils;
import nl.ixvodex.fews.common.sql.DataSourceCastorUtils;
import nl.ixvodex.fews.common.sql.FewsRemoteDatabaseServerTime;
import nl.ixvodex.fews.common.sql.FewsSqlPreprocessor;
import nl.ixvodex.fews.common.sql.FewsTableModificationTimes;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ConfigException;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.ObfuscationUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.UrlUserPassword;
import nl.ixvodex.util.XManifest;
import nl.ixvodex.util.function.BiFunction;
import nl.ixvodex.util.io.AutoCloseOnFailure;
import nl.ixvodex.util.process.DeadProcessHandle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.reactivestreams.Publisher;

public final class LauncherUtils
{
	private static final Logger log = LogManager.getLogger();

	private LauncherUtils()
	{
	}

	@Nullable
	public static ProcessHandle getLauncherProcessHandle()
	{
		String launcherPid = SystemUtils.getenv("LAUNCHER_PID");

		String launcherRunning = SystemUtils.getenv("LAUNCHER_RUNNING");
		// Without LAUNCHER_RUNNING=true, a patched run with no recorded pid, or any run outside
		// release mode, has no launcher and gets null.
		if(!TextUtils.equals(launcherRunning, "true"))
		{
			if(SystemUtils.isPatched() && launcherPid == null)
			{
				return null;
			}

			if(!SystemUtils.isReleaseMode(LauncherUtils.class))
			{
				return null;
			}
		}

		// A recorded pid is resolved together with its start time, and DeadProcessHandle.INSTANCE
		// is returned when no live process matches both; Long.parseLong throws if
		// LAUNCHER_START_TIME is absent or not a number.
		if(launcherPid != null)
		{
			String launcherStartTime = SystemUtils.getenv("LAUNCHER_START_TIME");
			return ObjectUtils.defaultIfNull(
					SystemUtils.getProcessHandle(Long.parseLong(launcherPid), Long.parseLong(launcherStartTime)),
					DeadProcessHandle.INSTANCE);
		}

		// Otherwise the parent of this process is taken as the launcher; no parent, or a parent
		// with no known start time, gives DeadProcessHandle.INSTANCE.
		Optional<ProcessHandle> parentOptional = SystemUtils.getCurrentProcessHandle().parent();
		if(parentOptional.isEmpty()) return DeadProcessHandle.INSTANCE;

		ProcessHandle parent = parentOptional.get();
		Optional<Instant> startInstant = parent.info().startInstant();
		if(startInstant.isEmpty()) return DeadProcessHandle.INSTANCE;

		// Recording the parent's pid and start time makes later calls in this process take the
		// branch above and check that same process.
		SystemUtils.setenv("LAUNCHER_PID", Long.toString(parent.pid()));
		SystemUtils.setenv("LAUNCHER_START_TIME", Long.toString(startInstant.get().toEpochMilli()));
		return parent;
	}

	public static void writePid(File file) throws Exception
	{
		// GMT and Locale.US keep the timestamp independent of the host's zone and locale, and they
		// match the parser in killOldInstance.
		FastDateFormat timeFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss.SSS"
				, TimeZoneUtils.GMT, Locale.US, null);

		ProcessHandle processHandle = SystemUtils.getCurrentProcessHandle();
		// An unknown start instant is written as time 0, the epoch.
		long startTime = processHandle.info().startInstant().orElse(Instant.EPOCH).toEpochMilli();

		FileUtils.writeText(file, processHandle.pid() + "\n" + timeFormat.format(startTime));
	}

	/**
	 * @return true when process killed
	 */
	public static boolean killOldInstance(File file) throws Exception
	{
		// reading file containing old pid
		if(file.length() == 0) return false;
		// An empty file, or a file with anything other than exactly two lines, counts as no
		// previous instance.
		String[] lines = FileUtils.readAllLines(file);
		if(lines.length != 2) return false;
		long oldPid;
		try
		{
			oldPid = Long.parseLong(lines[0]);
		}
		catch(Exception e)
		{
			log.error(e);
			return false;
		}

		long startTime;
		FastDateFormat timeFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss.SSS", TimeZoneUtils.GMT, Locale.US, null);
		try
		{
			// Only the first pattern-length characters are parsed, which is 23 for this pattern,
			// so any trailing text on the line is ignored.
			startTime = timeFormat.parseToMillis(TextUtils.left(lines[1], timeFormat.toPattern().length()));
		}
		catch(Exception e)
		{
			log.error(e);
			return false;
		}

		// Matching on both pid and start time keeps an unrelated process that reused the pid from
		// being killed; null means there is no such process.
		ProcessHandle processHandle = SystemUtils.getProcessHandle(oldPid, startTime);
		if(processHandle == null) return false;
		if(!processHandle.isAlive()) return false;

		// A normal termination is tried first with a wait of up to 5 seconds; destroyForcibly
		// follows with a wait of up to 180 seconds, and the method throws if the process is still
		// alive after that.
		processHandle.destroy();
		ThreadUtils.waitFor(processHandle, Timeout.start(5000));
		if(!processHandle.isAlive()) return true;

		log.info("Destroy forcibly old instance %s %tc", oldPid, startTime);
		processHandle.destroyForcibly();
		ThreadUtils.waitFor(processHandle, Timeout.start(180000L));
		if(processHandle.isAlive())
			throw new Exception(String.format("Failed to kill old instance with pid %d", oldPid));
		return true;
	}

	/**
	 * Verify that the patch jar, if any, is compatible with the base build's bin directory.
	 */
	public static void validateLoadedPatch() throws Exception
	{
		File patchJar = SystemUtils.getPatchJar();
		// Without a patch jar, nothing is checked outside release mode or while unit tests run; in
		// release mode a missing patch jar is an error.
		if(patchJar == null && !SystemUtils.isReleaseMode(LauncherUtils.class))
		{
			return;
		}
		if(patchJar == null && SystemUtils.isUnitTestRunning())
			return;

		if(patchJar == null)
			throw new Exception("Class path should start with the patch.jar");

		XManifest patchManifest = SystemUtils.getManifest(patchJar);
		assert patchManifest != null;
		// The check passes when the loaded base build number appears in the patch's list; for
		// example, a patch listing 100 and 101 passes with base 101 and fails with base 102.
		int[] compatibleBaseBuilds = patchManifest.getBaseBuildNumbers();
		int patchBuild = patchManifest.getBuildNumber();
		File delftFewsJar = BaseBuildUtils.getDelftFewsJar(BaseBuildUtils.getLoadedBinDir());
		XManifest fewsManifest = SystemUtils.getManifest(delftFewsJar);
		assert fewsManifest != null;
		int baseBuild = fewsManifest.getBuildNumber();
		if(IntArrayUtils.contains(compatibleBaseBuilds, baseBuild)) return;

		// A mismatch is tolerated while unit tests run.
		if(SystemUtils.isUnitTestRunning()) return;
		throw new Exception(String.format("%s %d is not compatible with base build %d, compatible builds %s",
				patchJar, patchBuild, baseBuild, TextUtils.join(IntArrayUtils.box(compatibleBaseBuilds))));
	}

	/**
	 * @param runningFile hold with open stream for process life time.
	 *                    prevents multiple instances to be run from identical installation.
	 *                    Concurrency on same files is optional and requires options FEWS_FSS_LOCK_RUNNING_FILE or FEWS_MC_LOCK_RUNNING_FILE.
	 *                    OpenOption#APPEND leaves running file content when multiple instances are running
	 *                    ExtendedOpenOption#NOSHARE_DELETE prevents two process to run from same installation.<br>
	 *                    ExtendedOpenOption#NOSHARE_WRITE at start fails when multiple processes run from same installation
	 */
	@Nullable
	public static OutputStream createRunningFileLock(File runningFile) throws Exception
	{
		// Locking is opt-in: unless one of the two variables is true, null is returned and no file
		// is opened.
		if(!SystemUtils.getEnvBoolean("FEWS_FSS_LOCK_RUNNING_FILE", false) && !SystemUtils.getEnvBoolean("FEWS_MC_LOCK_RUNNING_FILE", false))
			return null;

		try
		{
			// The caller must keep this stream open for as long as the lock should hold; APPEND
			// leaves existing content instead of truncating it.
			return Files.newOutputStream(runningFile.toPath(), StandardOpenOption.APPEND, ExtendedOpenOption.NOSHARE_WRITE, ExtendedOpenOption.NOSHARE_DELETE);
		}
		catch(Exception e)
		{
			// Where the NOSHARE options are unsupported, the resulting failure is turned into a
			// ConfigException that names the variables; any other failure is rethrown unchanged.
			if(ExceptionUtils.messageContains(e, "Unsupported operation NOSHARE_WRITE"))
				throw new ConfigException("env FEWS_FSS_LOCK_RUNNING_FILE/FEWS_MC_LOCK_RUNNING_FILE not supported on Linux", null);
			throw e;
		}
	}

	@Nullable
	public static UrlUserPassword getDatabaseUrlUserPassword(String environmentPrefix, boolean required) throws Exception
	{
		Arguments.require.notNull(environmentPrefix);

		// Every variable name is built from the prefix; for example, prefix X_ reads
		// X_DATABASE_URL, and an empty prefix reads DATABASE_URL.
		String environmentVariableDatabaseUrl = SystemUtils.getenv("%sDATABASE_URL".formatted(environmentPrefix));
		String environmentVariableDatabaseUrlSecretName = SystemUtils.getenv("%sDATABASE_URL_SECRET_NAME".formatted(environmentPrefix));
		String environmentVariableEncryptedPassword = SystemUtils.getenv("%sDATABASE_ENCRYPTED_PASSWORD".formatted(environmentPrefix));
		String environmentVariableUser = SystemUtils.getenv("%sDATABASE_USER".formatted(environmentPrefix));
		String password = environmentVariableEncryptedPassword == null ? null : ObfuscationUtils.deobfuscate(environmentVariableEncryptedPassword);

		// Cases are checked in this order: no URL and no secret name gives null, or an error when
		// required; a URL alone is parsed for embedded credentials; a URL with a user or password
		// combines them; a URL together with a secret name is rejected, as is a secret name with a
		// user or password; only a secret name on its own is resolved through the key vault.
		if(environmentVariableDatabaseUrlSecretName == null && environmentVariableDatabaseUrl == null)
		{
			if(required)
				throw new IllegalStateException("Both %sDATABASE_URL and %sDATABASE_URL_SECRET_NAME environment variable are missing".formatted(environmentPrefix,
						environmentPrefix));
			return null;
		}
		else if(environmentVariableDatabaseUrl != null && environmentVariableUser == null && password == null)
			return SqlUtils.parse(environmentVariableDatabaseUrl).withLabel("%sDATABASE_URL".formatted(environmentPrefix));
		else if(environmentVariableDatabaseUrlSecretName == null)
			return UrlUserPassword.create(environmentVariableDatabaseUrl, environmentVariableUser, password)
					.withLabel("%sDATABASE_URL".formatted(environmentPrefix));
		else if(environmentVariableDatabaseUrl != null)
			throw new IllegalStateException("Both %sDATABASE_URL and %sDATABASE_URL_SECRET_NAME environment variables detected"
					.formatted(environmentPrefix, environmentPrefix));
		else if(environmentVariableUser != null || environmentVariableEncryptedPassword != null)
			throw new IllegalStateException("Both %sDATABASE_USER/%sDATABASE_ENCRYPTED_PASSWORD and %sDATABASE_URL_SECRET_NAME environment variables detected, when using a secret the credentials should be part of the url"
					.formatted(environmentPrefix, environmentPrefix, environmentPrefix));

		else
		{
			String keyVaultName = SystemUtils.getenv("%sAZURE_KEY_VAULT_NAME".formatted(environmentPrefix));
			// The vault name is required in the secret case.
			if(keyVaultName == null)
			{
				throw new IllegalStateException("%sAZURE_KEY_VAULT_NAME environment variable is missing".formatted(environmentPrefix));
			}

			// The optional client id selects a managed identity for DefaultAzureCredential;
			// without it the builder's defaults apply.
			String clientId = SystemUtils.getenv("%sAZURE_KEY_VAULT_CLIENT_ID".formatted(environmentPrefix));

			// load the Publisher and TokenCredentialTrait classes up front
			SystemUtils.load(Publisher.class);
			SystemUtils.load(TokenCredentialTrait.class);

			DefaultAzureCredential credential = clientId == null
					? new DefaultAzureCredentialBuilder().build()
					: new DefaultAzureCredentialBuilder().managedIdentityClientId(clientId).build();

			// The secret's value must be a complete database URL including credentials, and the
			// label names the secret rather than the URL.
			return SqlUtils.parse(
							new SecretClientBuilder()
									.vaultUrl("https://" + keyVaultName + ".vault.azure.net")
									.credential(credential)
									.buildClient()
									.getSecret(environmentVariableDatabaseUrlSecretName)
									.getValue())
					.withLabel("secret " + environmentVariableDatabaseUrlSecretName);
		}
	}

	public static ExtendedDataSource createDataSource(
			String jdbcUrl, int transactionIsolationLevel, long minimalExecutionMillis, @Nullable String environmentPrefix) throws Exception
	{
		// A null prefix means no prefix; with required set to true a missing configuration throws
		// instead of returning null, and the label is then replaced by jdbcUrl.
		final UrlUserPassword databaseUrlUserPassword = Objects.requireNonNull(getDatabaseUrlUserPassword(Objects.requireNonNullElse(environmentPrefix, ""),
				true)).withLabel(jdbcUrl);

		try
		{
			// Both return paths call markSuccessful on the try-with-resources wrapper before it
			// closes.
			try(AutoCloseOnFailure closeOnFailure = new AutoCloseOnFailure(DataSourceCastorUtils.createDataSource(
					jdbcUrl,
					transactionIsolationLevel,
					false,
					false,
					new FewsTableModificationTimes(),
					new FewsRemoteDatabaseServerTime(),
					(BiFunction) new FewsSqlPreprocessor(),
					null,
					jdbcUrl,
					databaseUrlUserPassword,
					false)))
			{
				// Long.MIN_VALUE means no minimal execution time, so the data source's logging
				// threshold is left as it is.
				if(minimalExecutionMillis == Long.MIN_VALUE)
				{
					return (ExtendedDataSource) closeOnFailure.markSuccessful();
				}

				log.info("Set minimal execution time in milliseconds before logging sql statements: %s",
						TimeSpan.formatTimeSpanLazy(minimalExecutionMillis));
				return (ExtendedDataSource) closeOnFailure.markSuccessful(dataSource -> ((ExtendedDataSource) dataSource).setLogQueryMinimalExecutionMillis(
						minimalExecutionMillis));
			}
		}
		catch(Exception e)
		{
			// Any failure, including a missing configuration, is rethrown with the variable names
			// to set and the cause's message.
			throw new Exception(
					String.format(
							"Failed to create database connection. Please set the correct OS environment variables %sDATABASE_URL, %sDATABASE_URL_SECRET_NAME, %sDATABASE_USER, %sENCRYPTED_PASSWORD %s",
							environmentPrefix, environmentPrefix, environmentPrefix, environmentPrefix, e.getMessage()),
					e);
		}
	}
}
