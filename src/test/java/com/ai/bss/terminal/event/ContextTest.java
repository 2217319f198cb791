/*
 * Shared base for the integration tests: it starts an in-process Redis server and a local HTTP
 * recorder once per JVM, points the application's Redis port and linkage URL at them, and offers a
 * search-index lookup helper. Each application context gets its own in-memory H2 database in MySQL
 * mode, since the URL carries a random UUID. Resp2 makes the Redis client speak the protocol the
 * mock server understands. Subclasses add their own properties and autowire the services they
 * test.
 */
package com.ai.bss.terminal.event;

import com.ai.bss.es.esmanage.service.EsService;
import com.ai.bss.es.esmanage.utils.RequestEntity;
import com.alibaba.fastjson.JSONObject;
import com.github.fppt.jedismock.RedisServer;
import com.sun.net.httpserver.HttpServer;
import io.lettuce.core.ClientOptions;
import io.lettuce.core.protocol.ProtocolVersion;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.data.redis.LettuceClientConfigurationBuilderCustomizer;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The application on H2 and jedis-mock, the data of data.sql, and an HTTP server on this machine
 * that takes the linkage posts (and InfluxDB writes) into {@link #received}.
 */
@SpringBootTest(properties = "spring.datasource.url=jdbc:h2:mem:${random.uuid};MODE=MySQL")
@Import(ContextTest.Resp2.class)
public abstract class ContextTest {

    /**
     * Static, so recorded requests outlive any one test or context; each entry is the request URI,
     * a space, then the UTF-8 body, and tests poll it, skipping entries they do not want.
     */
    protected static final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private static RedisServer redis;
    protected static HttpServer http;

    @Autowired
    protected EsService esService;

    @DynamicPropertySource
    static void services(DynamicPropertyRegistry registry) throws IOException {
        // Spring calls this for each context it builds; the null check starts both servers only
        // once, and later contexts reuse the same ports.
        if (redis == null) {
            redis = RedisServer.newRedisServer().start();
            // Port 0 lets the OS pick a free port, read back later through getAddress.
            http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
            http.createContext("/", exchange -> {
                received.add(exchange.getRequestURI() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                // Status 204 with length -1 sends no body, so every post simply succeeds.
                exchange.sendResponseHeaders(204, -1);
                exchange.close();
            });
            http.start();
        }
        // The suppliers are read when the context resolves its properties, after the servers above
        // are already running.
        registry.add("spring.redis.port", redis::getBindPort);
        registry.add("linkage.handleTerminalEvent.url", () -> "http://localhost:" + http.getAddress().getPort() + "/linkage");
    }

    @SuppressWarnings("unchecked")
    protected List<JSONObject> find(String table, String field, Object value) {
        RequestEntity requestEntity = new RequestEntity();
        requestEntity.setTableName(table);
        requestEntity.setEntity(new JSONObject().fluentPut(field, value).toJSONString());
        // field and value form a single exact-match filter; the cast takes the result as a list of
        // JSONObject, hence the suppressed warning.
        return (List<JSONObject>) esService.findEsEntityList(requestEntity).getResult();
    }

    /**
     * jedis-mock speaks RESP2 only.
     */
    @TestConfiguration
    static class Resp2 {
        @Bean
        LettuceClientConfigurationBuilderCustomizer resp2() {
            // Forcing RESP2 keeps Lettuce from opening the connection with a RESP3 HELLO
            // handshake.
            return builder -> builder.clientOptions(ClientOptions.builder().protocolVersion(ProtocolVersion.RESP2).build());
        }
    }
}
