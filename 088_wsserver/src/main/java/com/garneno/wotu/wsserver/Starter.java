/*
 * Parses the command-line options, loads the matching properties file through P and connects to
 * Redis. It then starts the optional HTTP server and finally the WebSocket server. Redis is
 * initialised first because the WebSocket token checks call RedisUtil.
 */
package com.garneno.wotu.wsserver;

import com.garneno.wotu.wsserver.http.init.HttpServerInit;
import com.garneno.wotu.wsserver.redis.RedisUtil;
import com.garneno.wotu.wsserver.websocket.WotuWebSocketStarter;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.tio.utils.jfinal.P;

public class Starter {
    public static void main(String args[]) throws Exception {
        Options options = new Options();

        Option httpPort = new Option("httpPort", true, "http 端口");
        httpPort.setRequired(false);
        options.addOption(httpPort);

        Option wsPort = new Option("wsPort", true, "websocket 端口");
        wsPort.setRequired(false);
        options.addOption(wsPort);

        Option p = new Option("p", true, "配置文件环境: dev, prod。 默认dev");
        p.setRequired(false);
        options.addOption(p);

        CommandLineParser parser = new DefaultParser();
        HelpFormatter formatter = new HelpFormatter();
        CommandLine cmd;

        try {
            cmd = parser.parse(options, args);

            // With no -p option env is "dev", so the file loaded is app-dev.properties; passing -p
            // prod loads app-prod.properties instead.
            String env = cmd.getOptionValue("p", "dev");
            String fileName = "app-" + env + ".properties";
            P.use(fileName);
            System.out.println("加载的配置文件->" + fileName);

            // Runs before either server starts; it throws when redis.ip is blank, so main ends
            // without opening any port.
            RedisUtil.init();

            // The HTTP server starts unless start.http is set to a value other than 1; a missing
            // key counts as 1.
            if (P.getInt("start.http", 1) == 1) {
                String httpPortStr = cmd.getOptionValue("httpPort", "8788");
                // trim() tolerates surrounding spaces; a non-numeric value throws
                // NumberFormatException, which propagates out of main because only ParseException
                // is caught.
                HttpServerInit.start(Integer.parseInt(httpPortStr.trim()));
            }

            String wsPortStr = cmd.getOptionValue("wsPort", "9326");
            WotuWebSocketStarter.start(Integer.parseInt(wsPortStr.trim()));

        } catch (ParseException e) {
            // Only option-parsing errors reach here: the message and the usage text are printed
            // and the process exits with status 1.
            System.out.println(e.getMessage());
            formatter.printHelp("utility-name", options);
            System.exit(1);
        }
    }
}
