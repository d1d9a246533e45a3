/*
 * Runs at process start to install a global crash handler and configure logging. A single shared
 * CrashHandler becomes the default uncaught-exception handler and keeps the handler it replaces.
 * Logging gets a console printer and a file printer, whose formatter is built by parsing the
 * pattern into fillers. Both printers and a copied config are then stored in LogManager's static
 * fields.
 */
package com.prinono.autolink;

import android.app.Application;

import app.crash.CrashHandler;
import app.log.LogSettings;

import common.ThreadDateFormat;

import defaults.DefaultStrategy;

import filebuilder.FilePrinterBuilder;

import fileprinter.FilePrinter;

import internal.PlatformLogger;

import logging.DateFileNameGenerator;
import logging.FileSizeBackupStrategy;
import logging.LogFileWriter;
import logging.LogManager;
import logging.PrinterSet;

import pattern.DateFiller;
import pattern.LevelFiller;
import pattern.ParameterFiller;
import pattern.PatternFormatter;
import pattern.TextFiller;

import printer.ConsolePrinter;
import printer.Printer;

import strategy.ThresholdStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;

/**
 * <pre>
 *
 * desc   : 基类,做一些全局的操作,比如捕捉全局异常、打印日志Logger
 * </pre>
 */
public class MainApplication extends Application {

    @Override
    public final void onCreate() {
        super.onCreate();
        // 注册崩溃日志保存监听
        if (CrashHandler.instance == null) {
            // Double-checked creation so that only one CrashHandler is made even if onCreate
            // races.
            synchronized (CrashHandler.class) {
                if (CrashHandler.instance == null) {
                    CrashHandler.instance = new CrashHandler();
                }
            }
        }
        CrashHandler crashLogger = CrashHandler.instance;
        // The old default must be read before the next line replaces it; in the other order the
        // crash handler would store itself.
        crashLogger.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(crashLogger);

        // 初始化日志框架
        // 初始化 XLog
        LogSettings configBuilder = new LogSettings();
        configBuilder.tag = "X-LOG";
        // 设置日志优先级
        configBuilder.level = 5;
        // Overwrites the "X-LOG" tag set above, so the copied config carries the app name.
        configBuilder.tag = getString(R.string.app_name);
        LogSettings config = configBuilder.copy();
        ConsolePrinter consolePrinter = new ConsolePrinter();
        consolePrinter.maxChunkSize = 4000;
        // getExternalCacheDir() can return null, and File then treats "Log" as a relative path.
        File cacheDir = new File(getExternalCacheDir(), "Log");
        FilePrinterBuilder builder = new FilePrinterBuilder();
        // 指定保存日志文件的路径
        builder.folderPath = cacheDir.getPath();
        // 指定日志文件名生成器
        DateFileNameGenerator fileNameGenerator = new DateFileNameGenerator();
        fileNameGenerator.dateFormat = new ThreadDateFormat(2);
        builder.fileNameGenerator = fileNameGenerator;
        // 指定日志文件清除策略
        ThresholdStrategy cleanStrategy = new ThresholdStrategy();
        cleanStrategy.threshold = 7200000L;
        builder.cleanStrategy = cleanStrategy;
        // 指定日志平铺输出格式
        PatternFormatter formatter = new PatternFormatter();
        formatter.pattern = "{d} {l}/{t}: {m}";
        ArrayList<String> parameters = new ArrayList<>(4);
        // Group 1 of each match becomes one parameter, so the fillers follow the pattern's order.
        Matcher matcher = PatternFormatter.PARAMETER_REGEX.matcher("{d} {l}/{t}: {m}");
        while (matcher.find()) {
            parameters.add(matcher.group(1));
        }
        ArrayList<ParameterFiller> fillers = new ArrayList<>(parameters.size());
        for (String parameter : parameters) {
            // wrapped keeps the original spacing while trimmed is used for matching: " d " becomes
            // a default date filler keyed on "{ d }".
            String wrapped = "{" + parameter + "}";
            String trimmed = parameter.trim();
            ParameterFiller filler = null;
            // For "d HH:mm", everything after "d " becomes the date format, here "HH:mm". A bare
            // "d" takes the default format below.
            if (trimmed.startsWith("d ") && trimmed.length() > 2) {
                filler = new DateFiller(wrapped, trimmed.substring(2));
            } else if (trimmed.equals("d")) {
                filler = new DateFiller(wrapped, "yyyy-MM-dd HH:mm:ss.SSS");
            } else if (trimmed.equals("l")) {
                filler = new LevelFiller(wrapped, false);
            } else if (trimmed.equals("L")) {
                filler = new LevelFiller(wrapped, true);
            } else if (trimmed.equals("t")) {
                filler = new TextFiller(wrapped, 1);
            } else if (trimmed.equals("m")) {
                filler = new TextFiller(wrapped, 0);
            }
            // Unrecognized parameters are dropped silently. Only a pattern with no recognized
            // parameter fails.
            if (filler != null) {
                fillers.add(filler);
            }
        }
        formatter.parameterFillers = fillers;
        if (fillers.size() == 0) {
            // Nothing catches this, so it propagates out of onCreate during application startup.
            throw new IllegalArgumentException("No recognizable parameter found in the pattern ".concat("{d} {l}/{t}: {m}"));
        }
        builder.flattener = formatter;
        // These fallbacks fill only null fields. fileNameGenerator and cleanStrategy are already
        // set, so only the backup strategy and writer defaults take effect.
        if (builder.fileNameGenerator == null) {
            builder.fileNameGenerator = new DefaultStrategy(15);
        }
        // 指定日志文件备份策略
        if (builder.backupStrategy == null) {
            ThresholdStrategy backupLimit = new ThresholdStrategy();
            backupLimit.threshold = 1048576L;
            FileSizeBackupStrategy backupStrategy = new FileSizeBackupStrategy();
            backupStrategy.sizeLimit = backupLimit;
            builder.backupStrategy = backupStrategy;
        }
        if (builder.cleanStrategy == null) {
            builder.cleanStrategy = new DefaultStrategy(13);
        }
        if (builder.writer == null) {
            builder.writer = new LogFileWriter();
        }
        Printer[] printers = {consolePrinter, new FilePrinter(builder)};
        // A repeat initialization only logs this warning. The lines below still replace the
        // earlier config and printer.
        if (LogManager.initialized) {
            PlatformLogger.instance.log("XLog is already initialized, do not initialize again");
        }
        LogManager.initialized = true;
        LogManager.config = config;
        PrinterSet printerSet = new PrinterSet();
        printerSet.printers = printers;
        LogManager.printer = printerSet;
    }
}
