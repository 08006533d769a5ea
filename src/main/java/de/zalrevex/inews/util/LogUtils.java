/*
 * Wraps the named java.util.logging logger in static one-letter methods: d, i, w, e and v log at
 * FINER, INFO, WARNING, SEVERE and FINEST, and the e methods also send the message to logcat.
 * setLogFile attaches a rotating file handler that writes through AndroidFormatter, and
 * setLogLevel decides which records reach it. readLogFile gathers the rotated files back into one
 * string, oldest first, and removeOldLogFiles deletes files older than four days. All state is
 * static and shared by every caller.
 */
package de.zalrevex.inews.util;

import android.graphics.Rect;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import static java.util.logging.Level.FINER;
import static java.util.logging.Level.FINEST;
import static java.util.logging.Level.INFO;
import static java.util.logging.Level.SEVERE;
import static java.util.logging.Level.WARNING;

/**
 * <h4>LogUtils - logger for android including log file</h4>
 * <p>
 * Wrapper around a java.util.logging logger with an optional rotating log file.
 * Errors are additionally written to logcat.
 */
public class LogUtils
{
	private static final String TAG = "LogUtils";
	/**
	 * Created once in the static initializer; setLogFile adds the file handler to it and
	 * setLogLevel changes its level.
	 */
	private static final Logger logger;
	private LogLevel myLevel = LogLevel.info;
	/**
	 * Stays null until setLogFile succeeds; once it is set, later setLogFile calls do nothing, so
	 * the log file pattern cannot be changed at runtime.
	 */
	private static FileHandler fileHandler;
	private static final String loggerTag = "NewsPlusLog";
	
	/**
	 * setLogLevel maps these to logger levels; fatal and error both become SEVERE.
	 */
	public static enum LogLevel
	{
		fatal, error, warning, info, debug, verbose
	}
	
	static
	{
		logger = Logger.getLogger(loggerTag);
	}

	// expose logger
	public static Logger getLogger()
	{
		return logger;
	}
	
	public static void d(String msg)
	{
		logCaller(FINER);		
		logger.log(FINER, msg);
	}

	public static void d(String msg, Throwable th)
	{
		logCaller(FINER);
		logger.log(FINER, msg, th);
	}

	public static void d(Throwable th)
	{
		logCaller(FINER);
		// th must not be null, because its message is read here; that message becomes the record
		// text, and the throwable goes to the handlers.
		logger.log(FINER, th.getMessage(), th);
	}

	public static void e(String msg)
	{
		logCaller(SEVERE);
		logger.log(SEVERE, msg);
		Log.e(loggerTag, msg);
	}

	public static void e(String msg, Throwable th)
	{
		logCaller(SEVERE);
		logger.log(SEVERE, msg, th);
		Log.e(loggerTag, msg, th);
	}

	public static void e(Throwable th)
	{
		logCaller(SEVERE);
		logger.log(SEVERE, th.getMessage(), th);
		// Logcat gets an empty message text here; the stack trace comes from th.
		Log.e(loggerTag, "", th);
	}

	public static void i(String msg)
	{
		logCaller(INFO);		
		logger.log(INFO, msg);
	}

	public static void i(String msg, Rect rect)
	{
		logCaller(INFO);
		if (rect == null)
		{
			logger.log(INFO, msg + " : rect is null");
		}
		else
		{
			logger.log(INFO, msg + " : left=" + rect.left + "top=" + rect.top + "right=" + rect.right + "bottom=" + rect.bottom);
		}
	}

	public static void i(String msg, Throwable th)
	{
		logCaller(INFO);
		logger.log(INFO, msg, th);
	}

	public static void i(Throwable th)
	{
		logCaller(INFO);
		logger.log(INFO, th.getMessage(), th);
	}

	public static boolean isDebug()
	{
		// True when the level is FINER or finer, that is after setLogLevel(debug) or
		// setLogLevel(verbose).
		return logger.isLoggable(FINER);
	}

	public static boolean isVerbose()
	{
		return logger.isLoggable(FINEST);
	}

	private static void logCaller(Level level)
	{
		// only walk the stack if debug output or the given level is enabled
		if (!isDebug() && !logger.isLoggable(level))
		{
			return;
		}
        	
		// skips the frames of this class; the caller itself is not logged
		StackTraceElement stack[] = (new Throwable()).getStackTrace();
		for (int i = 0, n = stack.length; i < n; i++)
		{
			StackTraceElement ste = stack[i];
			String className = ste.getClassName();
			if (!className.endsWith("LogUtils"))
			{
				break;
			}
		}
	}

	/**
	 * file is a FileHandler pattern; the part before the first '%' is used as a name prefix. For
	 * example, "news%g.log" gives the prefix "news", which picks up news0.log and news1.log but
	 * not news0.log.lck. On any exception it logs to logcat and returns "".
	 */
	public static String readLogFile(File file)
	{
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			
			File fileDir = file.getParentFile();
			File[] files = fileDir.listFiles();
			
			String filter = file.getName();
			int posStar = file.getName().indexOf('%');
			if (posStar >= 0)
			{
				filter = file.getName().substring(0, posStar);
			}
			
			ArrayList<File>filteredFiles = new ArrayList<>();
			if(files != null)
			{
				for(File f : files)
				{
					if(f.getName().startsWith(filter) && !f.getName().endsWith(".lck"))
					{
						filteredFiles.add(f);
					}
				}
			}
			
			// Sorts by modification time with the oldest first, so the newest records end up last
			// and survive the tail cut below.
			Collections.sort(filteredFiles, new Comparator<File>()
				{
					@Override
					public int compare(File filex, File filey)
					{
						return filex.lastModified() < filey.lastModified() ? -1 : (filex.lastModified() > filey.lastModified() ? 1 : 0);
					}
				});
			
			for(File f : filteredFiles)
			{
				bos.write(("\n-------------------- " + f.getName() + " ------------------------\n\n").getBytes());
				bos.write(FileUtils.readFileInByteArray(f));
			}
			bos.close();
			// Decoded with the platform default charset; the limit below counts chars, not bytes.
			String allContent = new String(bos.toByteArray());
			
			// lets use only last 2MB!
			if (allContent.length() > 2000000)
			{
				allContent = allContent.substring(allContent.length() - 2000000);			
			}
			
			return allContent;
		}
		catch(Exception e)
		{
			Log.e(TAG, "could not read log files", e);
		}
			
		return "";
	}
	
	/**
	 * pattern is a regex matched against the whole file name, and only files that match and are
	 * older than the limit are deleted. A null listing causes a NullPointerException, which is
	 * caught and printed.
	 */
	public static void removeOldLogFiles(File file, String pattern)
	{
		try 
		{
			File fileDir = file.getParentFile();
			File[] files = fileDir.listFiles();
			
			// Four days in milliseconds: 1000 * 60 * 60 * 24 * 4 = 345,600,000.
			long timestampLimit = System.currentTimeMillis() - 1000l * 60 * 60 * 24 * 4;
			
			for(File f: files)
			{
				if(f.getName().matches(pattern))
				{
					if(f.lastModified() < timestampLimit)
					{
						i("File " + f.getPath() + " will be deleted");
						f.delete();
					}
				}
			}
			
		} 
		catch (NullPointerException e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Replaces any FileHandler already on the logger with one that rotates over 6 files of up to
	 * 200,000 bytes each and appends to existing files. Exceptions are caught and printed rather
	 * than thrown, and fileHandler then stays null, so a later call tries again.
	 */
	public static void setLogFile(String logFilePrefix) throws IOException
	{
		try
		{
			if (fileHandler == null)
			{
				for (Handler handler : logger.getHandlers())
				{
					if (handler instanceof FileHandler)
					{
						logger.removeHandler(handler);
					}
				}
				fileHandler = new FileHandler(logFilePrefix, 200000, 6, true);
				fileHandler.setFormatter(new AndroidFormatter());
				logger.addHandler(fileHandler);
			}
		}
		catch (Exception exc)
		{
			exc.printStackTrace();
		}
	}

	public static void setLogLevel(LogLevel level)
	{
		switch (level)
		{
			case warning:
			{
				logger.setLevel(Level.WARNING);
				break;
			}
			case info:
			{
				logger.setLevel(Level.INFO);
				break;
			}
			case debug:
			{
				logger.setLevel(Level.FINER);
				break;
			}
			case verbose:
			{
				logger.setLevel(Level.FINEST);
				break;
			}
			case error:
			{
				logger.setLevel(Level.SEVERE);
				break;
			}
			case fatal:
			{
				logger.setLevel(Level.SEVERE);
				break;
			}
		}
	}

	public static void v(String msg)
	{
		logCaller(FINEST);		
		logger.log(FINEST, msg);
	}

	public static void v(String msg, Throwable th)
	{
		logCaller(FINEST);		
		logger.log(FINEST, msg, th);
	}

	public static void w(String msg)
	{
		logCaller(WARNING);				
		logger.log(WARNING, msg);
	}

	public static void w(String msg, Throwable th)
	{
		logCaller(WARNING);				
		logger.log(WARNING, msg, th);
	}

	/**
	 * Writes one line per record as "yyyy.MM.dd-HH:mm:ss LEVEL message". If the record has a
	 * throwable, its stack trace follows, then each cause's trace, with a "caused by" line between
	 * them. The raw message is used, so log parameters are not filled in.
	 */
	public static class AndroidFormatter extends SimpleFormatter
	{
		private final static SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd-HH:mm:ss");

		@Override
		public String format(LogRecord logRecord)
		{
			String message = sdf.format(new Date(logRecord.getMillis())) + " " + logRecord.getLevel().getName() + " " + logRecord.getMessage() + "\n";
			if (logRecord.getThrown() != null)
			{
				Throwable tb = logRecord.getThrown();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				PrintStream ps = new PrintStream(baos);
				while (tb != null)
				{
					tb.printStackTrace(ps);
					tb = tb.getCause();
					if (tb != null)
					{
						ps.println("caused by");
					}
				}
				message += new String(baos.toByteArray()) + "\n";
				try
				{
					baos.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			return message;
		}
	}
}
