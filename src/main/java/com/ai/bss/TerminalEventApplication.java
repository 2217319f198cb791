/*
 * Spring Boot entry point that also enables @Async methods and, only when the influx.url property
 * is present, exposes an InfluxDB WriteApi bean built from the influx.* properties.
 */
package com.ai.bss;

import com.influxdb.client.InfluxDBClientFactory;
import com.influxdb.client.WriteApi;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.scheduling.annotation.EnableAsync;

@SpringBootApplication
@EnableAsync
public class TerminalEventApplication {

    /**
     * Closed with the context, which flushes the points it still holds.
     */
    @Bean
    @ConditionalOnProperty("influx.url")
    public WriteApi influxWriteApi(@Value("${influx.url}") String url, @Value("${influx.token}") String token,
                                   @Value("${influx.org}") String org, @Value("${influx.bucket}") String bucket) {
        // The client made here is kept in no field, so the bean is only the WriteApi it produces;
        // the factory takes the token as a char array.
        return InfluxDBClientFactory.create(url, token.toCharArray(), org, bucket).makeWriteApi();
    }
}
