/*
 * The library's example: starts the context from TerminalEventApplication, saves the event given
 * as JSON in the first argument, prints the saved event and the parsed data stored for its
 * resourceId, and closes the context. README.md says how to build the classpath and run it.
 */
import com.ai.bss.TerminalEventApplication;
import com.ai.bss.terminal.event.dto.TerminalDataPointDto;
import com.ai.bss.terminal.event.model.TerminalEvent;
import com.ai.bss.terminal.event.service.TerminalEventParseESService;
import com.ai.bss.terminal.event.service.TerminalEventService;
import com.alibaba.fastjson.JSON;

import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;

public class TerminalEventExample {

    public static void main(String[] args) {
        ConfigurableApplicationContext context = SpringApplication.run(TerminalEventApplication.class);
        TerminalEvent terminalEvent = context.getBean(TerminalEventService.class).saveTerminalEvent(JSON.parseObject(args[0], TerminalEvent.class));
        System.out.println(JSON.toJSONString(terminalEvent));
        TerminalDataPointDto terminalDataPointDto = new TerminalDataPointDto();
        terminalDataPointDto.setResourceId(terminalEvent.getResourceId());
        System.out.println(JSON.toJSONString(context.getBean(TerminalEventParseESService.class).findTerminalDataPointESDetail(terminalDataPointDto)));
        context.close();
    }
}
