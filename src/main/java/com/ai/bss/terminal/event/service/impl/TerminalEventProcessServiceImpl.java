/*
 * Enriches an incoming terminal event, stores it, and fans it out to other stores and services.
 * saveTerminalEventObj runs the steps in order: it assigns an id from a Redis sequence, validates
 * the message spec and resource spec, and fills in the asset model id, protocol codes,
 * subscription flags and a Flink flag. It then writes the event to Elasticsearch or InfluxDB,
 * depending on a property. Next it builds a data point from the property values found in the
 * event's JSON "data" object, using parseStringEventDataForEsData. For events whose data-exchange
 * protocol code is "String", it posts the event as JSON to a linkage URL on a shared 20-thread
 * pool, which is shut down when the bean is destroyed.
 */
package com.ai.bss.terminal.event.service.impl;

import com.ai.abc.exception.BaseException;
import com.ai.bss.characteristic.spec.model.CharacteristicSpecValue;
import com.ai.bss.characteristic.spec.service.CharacteristicSpecValueService;
import com.ai.bss.es.esmanage.service.EsService;
import com.ai.bss.infrastructure.util.RedisCacheUtil;
import com.ai.bss.resource.spec.dto.CharacteristicSpecDto;
import com.ai.bss.resource.spec.dto.TerminalMessageSpecDto;
import com.ai.bss.resource.spec.model.ResourceSpec;
import com.ai.bss.resource.spec.service.MessageParsingService;
import com.ai.bss.resource.spec.service.ResourceSpecModelService;
import com.ai.bss.resource.spec.service.ResourceSpecService;
import com.ai.bss.terminal.event.model.APISubscriber;
import com.ai.bss.terminal.event.model.EventDataDto;
import com.ai.bss.terminal.event.model.TerminalDataPoint;
import com.ai.bss.terminal.event.model.TerminalEvent;
import com.ai.bss.terminal.event.model.TerminalEventInfluxDb;
import com.ai.bss.terminal.event.service.TerminalEventESService;
import com.ai.bss.terminal.event.service.TerminalEventParseESService;
import com.ai.bss.terminal.event.service.TerminalEventProcessService;
import com.ai.bss.terminal.event.service.TerminalSubscribeService;
import com.ai.bss.terminal.message.spec.model.TerminalMessageSpec;
import com.ai.bss.terminal.message.spec.service.TerminalMessageSpecService;
import com.ai.bss.terminal.model.Terminal;
import com.ai.bss.terminal.model.TerminalRelation;
import com.ai.bss.terminal.repository.TerminalRelationRepository;
import com.ai.bss.terminal.repository.TerminalRepository;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.influxdb.client.WriteApi;
import com.influxdb.client.domain.WritePrecision;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.PreDestroy;
import javax.annotation.Resource;
import javax.persistence.EntityManager;
import javax.persistence.Query;

import lombok.SneakyThrows;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.hibernate.SQLQuery;
import org.hibernate.type.StandardBasicTypes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Service
public class TerminalEventProcessServiceImpl implements TerminalEventProcessService {

    private final static Logger log = LoggerFactory.getLogger(TerminalEventProcessServiceImpl.class);

    @Autowired
    TerminalEventESService terminalEventESService;
    @Autowired
    MessageParsingService messageParsingService;
    @Autowired
    TerminalMessageSpecService terminalMessageSpecService;
    @Autowired
    ResourceSpecService resourceSpecService;
    @Autowired
    ResourceSpecModelService resourceSpecModelService;
    @Resource
    private RedisCacheUtil redisCacheUtil;
    @Autowired
    CharacteristicSpecValueService characteristicSpecValueService;
    @Autowired
    TerminalSubscribeService terminalSubscribeService;
    /**
     * Shared by every call of saveTerminalEventObj. Executors.newFixedThreadPool queues extra
     * tasks without a bound, so a burst of linkage posts waits in memory rather than being
     * rejected.
     */
    ExecutorService service = Executors.newFixedThreadPool(20);
    /**
     * When the property is absent, the field holds the literal text "Empty", and that text is
     * handed to HttpPost unchanged.
     */
    @Value("${linkage.handleTerminalEvent.url:Empty}")
    private String linkageTerminalEventUrl;
    @Autowired
    TerminalEventParseESService terminalEventParseESService;
    /**
     * Not required, so this may be null when no WriteApi bean exists. It is read only on the
     * non-"es" persistence path.
     */
    @Autowired(required = false)
    WriteApi influxWriteAPi;
    @Autowired(required = false)
    EsService esService;
    @Autowired
    TerminalRepository terminalRepository;
    @Autowired
    TerminalRelationRepository terminalRelationRepository;
    @Autowired
    EntityManager entityManager;
    /**
     * The property key is spelled as shown. An empty value or "es" selects Elasticsearch, and any
     * other value selects InfluxDB.
     */
    @Value("${termianl.eventdata.persistence.type:es}")
    private String termianlEventdataPersistenceType;

    /**
     * Queued linkage posts still run; the pool's threads then end, so the JVM can exit.
     */
    @PreDestroy
    void shutdownLinkagePool() {
        // shutdown() stops new submissions and returns at once, without waiting for queued tasks
        // to finish.
        service.shutdown();
    }

    @Override
    public TerminalEvent saveTerminalEventObj(TerminalEvent terminalEvent) {
        // The id comes from a Redis sequence and is stored as text. Any failure becomes a
        // BaseException carrying only a fixed message, so the original cause is not passed on.
        try {
            //获取终端事件id并设置
            terminalEvent.setTerminalEventId(String.valueOf(redisCacheUtil.getRedisTerminalEventIdSeq()));
        } catch (Exception e) {
            throw new BaseException("事件ID生成失败！");
        }
        // Long.valueOf runs before the lookup, so a non-numeric resourceSpecId fails with
        // NumberFormatException rather than the BaseException below.
        TerminalMessageSpec terminalMessageSpec = terminalMessageSpecService.findByMessageTopicAndResoureSpecId(terminalEvent.getMessageTopic(), Long.valueOf(terminalEvent.getResourceSpecId()));
        if (terminalMessageSpec == null) {
            throw new BaseException("messageTopic或eventSpecId不正确！");
        }
        //查询资源规格
        ResourceSpec resourceSpec = resourceSpecService.findResourceSpecSimpleBySpecId(Long.valueOf(terminalEvent.getResourceSpecId()));
        if (resourceSpec == null) {
            throw new BaseException("该设备无产品信息！");
        }

        log.debug("保存事件,查找设备绑定的资产id");
        // Only the first relation is used. Its resourceId identifies the bound asset terminal,
        // whose specId becomes assetModelId. With no relation, assetModelId keeps whatever the
        // caller set.
        List<TerminalRelation> terminalRelations  = terminalRelationRepository.findByRelResourceId(terminalEvent.getResourceId());
        log.debug("terminalRelations:{}", JSON.toJSONString(terminalRelations));
        if(!CollectionUtils.isEmpty(terminalRelations)) {
            TerminalRelation terminalRelation = terminalRelations.get(0);
            // terminal is dereferenced without a check, so a relation that points at a missing
            // terminal fails here with a NullPointerException.
            Terminal terminal = terminalRepository.findByResourceId(terminalRelation.getResourceId());
            terminalEvent.setAssetModelId(String.valueOf(terminal.getSpecId()));
        }
        // 1、判断数据交换协议
        String dataExchangeProtocol = resourceSpec.getDataExchangeProtocol()==null?"701002001":resourceSpec.getDataExchangeProtocol().toString();
        Long physicalProtocol = resourceSpec.getPhysicalProtocol();
        CharacteristicSpecValue physicalProtocolCharValue = null;
        if (null != physicalProtocol) {
            physicalProtocolCharValue = characteristicSpecValueService.acquireCharacteristicSpecValue(physicalProtocol);
        }
        CharacteristicSpecValue dataExchangeProtocolCharValue = characteristicSpecValueService.acquireCharacteristicSpecValue(Long.parseLong(dataExchangeProtocol));

        // The protocol codes are overwritten only when the characteristic lookup finds a value.
        // Otherwise the event keeps its incoming fields.
        if (dataExchangeProtocolCharValue != null) {
            terminalEvent.setDataExchangeProtocol(dataExchangeProtocolCharValue.getCode());
        }
        if (physicalProtocolCharValue != null) {
            terminalEvent.setPhysicalProtocol(physicalProtocolCharValue.getCode());
        }
        // The serial number falls back to the IMEI only when the caller did not supply one.
        if(terminalEvent.getTerminalSN()==null&&terminalEvent.getImei()!=null){
            terminalEvent.setTerminalSN(terminalEvent.getImei());
        }

        //1、查找订阅信息

        /**
         * 如果有父规格使用父规格查找订阅信息
         */
        TerminalMessageSpec terminalMessageSpecUp = terminalMessageSpecService.findBySpecId(terminalMessageSpec.getUpSpecId());
        // When a parent message spec exists, its topic replaces the child's for the subscriber
        // lookup. Later, terminalMessageSpec is read only for that topic.
        if(terminalMessageSpecUp!=null){
            terminalMessageSpec = terminalMessageSpecUp;
        }
        log.debug("resourceId:{}, resourceSpecId:{}, assetModelId:{}",
                terminalEvent.getResourceId(), terminalEvent.getResourceSpecId(), terminalEvent.getAssetModelId());
        // The ids are joined with "", so a null resourceId or resourceSpecId reaches the lookup as
        // the text "null".
        ArrayList<APISubscriber> apiSubscriberList = terminalSubscribeService.getAPISubscribers(terminalEvent.getResourceId() + "",
                terminalEvent.getResourceSpecId() + "", terminalEvent.getAssetModelId(), terminalMessageSpec.getMessageTopic());
        String subcriberPush = "1";//字符串 订阅下发 0:否；1:是 (订阅下发字段，是否关联了订阅关系) 订阅关系分为 1:原始数据订阅；2：解析数据订阅
        String subscriberDataType = "0";//订阅数据类型:0：无；1：原始数据订阅；2：解析数据订阅；3：两者都有
        //2、遍历订阅信息，设置订阅下发字段
        //遍历订阅信息中是否有原始数据订阅
        //遍历订阅信息中是否有解析数据订阅
        log.debug("apiSubscriberList:{}", JSON.toJSONString(apiSubscriberList));
        boolean pushOriginalData = false;
        boolean pushParseData = false;

        // With no subscribers, push is "0" and the type is "0". A non-empty list keeps push "1"
        // even when no entry has type "1" or "2".
        if (apiSubscriberList == null || apiSubscriberList.size() == 0) {
            subcriberPush = "0";//字符串 订阅下发 0:否；1:是
        } else {
            for (APISubscriber apiSubscriber : apiSubscriberList) {
                if ("1".equals(apiSubscriber.getSubscriberDataType())) {
                    pushOriginalData = true;
                }
                if ("2".equals(apiSubscriber.getSubscriberDataType())) {
                    pushParseData = true;
                }
            }
        }
        // Combines the two flags. Subscribers typed "1" and "2" give "3", only "1" gives "1", only
        // "2" gives "2", and neither leaves "0".
        if (pushOriginalData && pushParseData) {
            subscriberDataType = "3";
        } else if (pushOriginalData) {
            subscriberDataType = "1";
        } else if (pushParseData) {
            subscriberDataType = "2";
        }
        //设置：是否订阅下发
        //设置：订阅数据类型
        terminalEvent.setSubcriberPush(subcriberPush);
        terminalEvent.setSubscriberDataType(subscriberDataType);

        //判断该规格是否已经配置flink
        int flinkCount = findFlinkMetaBySpecId(terminalEvent.getResourceSpecId());
        // Any matching row in the Flink metadata table, for example a count of 2, gives "1". A
        // count of 0 gives "0".
        if (flinkCount > 0) {
            terminalEvent.setFlinkConfig("1");
        } else {
            terminalEvent.setFlinkConfig("0");
        }
        // Only BaseException is caught here. Any other runtime exception from a store write or the
        // submit reaches the caller, and the event is not returned.
        try {
            if (StringUtils.isEmpty(termianlEventdataPersistenceType) || termianlEventdataPersistenceType.equals("es")) {
                log.info("saveTerminalEventToES : \n" + JSONObject.toJSONString(terminalEvent));
                // upTime takes the event time string on both paths. The InfluxDB path sets it on
                // the measurement only, so the event's own upTime stays unset there.
                terminalEvent.setUpTime(terminalEvent.getEventTimeStr());
                terminalEventESService.saveTerminalEventForES(terminalEvent);
            } else {
                // The event's fields are copied one by one into the InfluxDB measurement. A field
                // added to TerminalEvent is not stored here unless it is also copied.
                TerminalEventInfluxDb terminalEventInfluxDb = new TerminalEventInfluxDb();
                terminalEventInfluxDb.setChildTerminalUpload(terminalEvent.getChildTerminalUpload());
                terminalEventInfluxDb.setCustomerId(terminalEvent.getCustomerId());
                terminalEventInfluxDb.setDataExchangeProtocol(terminalEvent.getDataExchangeProtocol());
                terminalEventInfluxDb.setDetailInfo(terminalEvent.getDetailInfo());
                terminalEventInfluxDb.setEventDataParseList(terminalEvent.getEventDataParseList());
                terminalEventInfluxDb.setEventPosition(terminalEvent.getEventPosition());
                terminalEventInfluxDb.setEventSpecId(terminalEvent.getEventSpecId());
                terminalEventInfluxDb.setEventSpecName(terminalEvent.getEventSpecName());
                terminalEventInfluxDb.setEventState(terminalEvent.getEventState());
                terminalEventInfluxDb.setEventStateDisplay(terminalEvent.getEventStateDisplay());
                // eventTime must be non-null on this path, because toInstant is called on it
                // directly.
                terminalEventInfluxDb.setEventTime(terminalEvent.getEventTime().toInstant());
                terminalEventInfluxDb.setEventTimeStr(terminalEvent.getEventTimeStr());
                terminalEventInfluxDb.setUpTime(terminalEvent.getEventTimeStr());
                terminalEventInfluxDb.setImei(terminalEvent.getImei());
                terminalEventInfluxDb.setEventTypeName(terminalEvent.getEventTypeName());
                terminalEventInfluxDb.setMessageTopic(terminalEvent.getMessageTopic());
                terminalEventInfluxDb.setMessageType(terminalEvent.getMessageType());
                terminalEventInfluxDb.setMessageTypeId(terminalEvent.getMessageTypeId());
                terminalEventInfluxDb.setPhysicalProtocol(terminalEvent.getPhysicalProtocol());
                terminalEventInfluxDb.setPositionId(terminalEvent.getPositionId());
                terminalEventInfluxDb.setResourceId(terminalEvent.getResourceId());
                terminalEventInfluxDb.setResourceName(terminalEvent.getResourceName());
                terminalEventInfluxDb.setResourceSpecId(terminalEvent.getResourceSpecId());
                terminalEventInfluxDb.setSubcriberPush(terminalEvent.getSubcriberPush());
                terminalEventInfluxDb.setSubscriberDataType(terminalEvent.getSubscriberDataType());
                terminalEventInfluxDb.setTerminalEventId(terminalEvent.getTerminalEventId());
                terminalEventInfluxDb.setTerminalSN(terminalEvent.getTerminalSN());
                terminalEventInfluxDb.setTopic(terminalEvent.getTopic());
                log.info("saveTerminalEventToInfluxdb : \n" + JSONObject.toJSONString(terminalEventInfluxDb));

                // The measurement is written with nanosecond precision through the injected
                // WriteApi.
                influxWriteAPi.writeMeasurement(WritePrecision.NS, terminalEventInfluxDb);

            }

            // The data-point save has its own catch, so a failure is only logged. It does not stop
            // the linkage post or the return, and it runs after either store.
            try {
                TerminalDataPoint terminalDataPoint = new TerminalDataPoint();
                // "PROPERTY_PARAM" makes the parser match the data against the resource spec's
                // characteristics, not the event's output parameters.
                List<EventDataDto> eventDataDtoList = parseStringEventDataForEsData("PROPERTY_PARAM",
                        terminalEvent.getEventSpecId(), terminalEvent.getMessageTopic(),
                        terminalEvent.getResourceSpecId(), terminalEvent.getDetailInfo(),
                        terminalEvent.getEventSpecName());
                // The parsed entries are stored as one JSON array string. An empty result is
                // stored as "[]".
                terminalDataPoint.setDataPointValue(JSONObject.toJSONString(eventDataDtoList));
                terminalDataPoint.setDetailInfo(terminalEvent.getDetailInfo());
                terminalDataPoint.setResourceId(terminalEvent.getResourceId());
                terminalDataPoint.setResourceSpecId(terminalEvent.getResourceSpecId());
                terminalDataPoint.setResourceName(terminalEvent.getResourceName());
                terminalDataPoint.setMessageTopic(terminalEvent.getMessageTopic());
                terminalDataPoint.setEventSpecId(terminalEvent.getEventSpecId());
                terminalDataPoint.setEventTypeName(terminalEvent.getEventTypeName());
                terminalDataPoint.setEventTime(terminalEvent.getEventTime());
                terminalDataPoint.setEventTimeStr(terminalEvent.getEventTimeStr());
                terminalDataPoint.setDataExchangeProtocol(terminalEvent.getDataExchangeProtocol());
                terminalDataPoint.setMessageTypeId(terminalEvent.getMessageTypeId());
                terminalDataPoint.setPhysicalProtocol(terminalEvent.getPhysicalProtocol());
                terminalDataPoint.setTerminalEventId(terminalEvent.getTerminalEventId());
                // The data point reuses the event id as its own id, so each event yields at most
                // one data point.
                terminalDataPoint.setDataPointId(terminalEvent.getTerminalEventId()+"");
                terminalEventParseESService.saveTerminalEventDataParseForES(terminalDataPoint);
            } catch (Exception e) {
                log.error("保存事件解析数据失败" + e.getMessage());
            }

            log.info("开始设备协同，设备事件数据：" + JSONObject.toJSONString(terminalEvent));
            // This compares against the code set from the data-exchange protocol lookup above. If
            // that lookup found nothing, the incoming value decides.
            if ("String".equals(terminalEvent.getDataExchangeProtocol())) {
                // The task holds a reference to terminalEvent and serializes it only when it runs.
                // Changes made to the returned object before then can appear in the posted body.
                service.submit(new Runnable() {
                    // The URL is copied when the task is created.
                    final String url = linkageTerminalEventUrl;

                    @Override
                    @SneakyThrows
                    public void run() {
                        // Each task creates and closes its own client, so no connection pool is
                        // shared between posts.
                        CloseableHttpClient httpClient = HttpClients.createDefault();
                        HttpPost httpPost = new HttpPost(url);
                        httpPost.addHeader("Content-Type", "application/json; charset=utf-8");
                        StringEntity se = new StringEntity(JSONObject.toJSONString(terminalEvent), Charset.forName("UTF-8"));
                        httpPost.setEntity(se);
                        CloseableHttpResponse response = null;
                        try {
                            response = httpClient.execute(httpPost);
                            // The response object itself is serialized to the log. The body is not
                            // read.
                            log.info("开启新线程执行联动处理，线程名为:" + Thread.currentThread().getName() +
                                    ",执行结果：" + JSONObject.toJSONString(response));
                        } catch (IOException e) {
                            log.error("sendPost Exception: {}", e.getMessage());
                        } finally {
                            // Closing the response releases the connection even when logging
                            // fails. The null check covers the case where execute threw before
                            // assigning a response. The task's own client is closed with it.
                            if (response != null) {
                                response.close();
                            }
                            httpClient.close();
                        }
                    }
                });
            }

        } catch (BaseException e) {
            log.error(e.getMessage());
        }
        // The same instance is returned, now carrying the id, protocol codes, subscription flags
        // and Flink flag.
        return terminalEvent;
    }


    /**
     * 解析事件入参解析接口保存事件解析数据控制台数据点
     *
     * @param parseType
     * @param eventSpecId
     * @param topic
     * @param resourceSpecId
     * @param eventDataStr
     * @param eventSpecName
     * @return
     */
    private List<EventDataDto> parseStringEventDataForEsData(String parseType, String eventSpecId, String topic, String resourceSpecId, String eventDataStr, String eventSpecName) {
        // Collects the values from the JSON "data" object whose keys match the configured
        // characteristic codes. Any RuntimeException is logged and ends parsing, returning
        // whatever entries were added before it.
        List<EventDataDto> eventDataDtoList = new ArrayList<>();
        EventDataDto eventDataDto = new EventDataDto();
        JSONObject dataJson = null;
        TerminalMessageSpecDto terminalMessageSpecDto = null;
        List<CharacteristicSpecDto> characteristicSpecDtoList = null;
        try {
            // 1、提取data字段
            dataJson = JSONObject.parseObject(eventDataStr).getJSONObject("data");
            // 3、查询事件参数数据
            if (!StringUtils.isEmpty(parseType)) {
                // "EVENT_PARAM" takes the event spec's output parameters, and "PROPERTY_PARAM"
                // takes the resource spec's characteristics. Any other non-empty value leaves the
                // list null, which leads to the single raw entry below. An empty parseType behaves
                // like "EVENT_PARAM".
                if (parseType.equals("EVENT_PARAM")) {
                    terminalMessageSpecDto = resourceSpecModelService.findTerminalMessageSpecDto(Long.parseLong(eventSpecId));
                    // A null spec DTO from the lookup throws here and is caught below, giving an
                    // empty list.
                    characteristicSpecDtoList = terminalMessageSpecDto.getEventOutputParams();
                } else if (parseType.equals("PROPERTY_PARAM")) {
                    CharacteristicSpecDto terminalResourceSpecDto = new CharacteristicSpecDto();
                    terminalResourceSpecDto.setSpecId(Long.parseLong(resourceSpecId));
                    characteristicSpecDtoList = resourceSpecModelService.findBusinessSpecCharacteristicUseList(terminalResourceSpecDto);
                }
            } else {
                terminalMessageSpecDto = resourceSpecModelService.findTerminalMessageSpecDto(Long.parseLong(eventSpecId));
                characteristicSpecDtoList = terminalMessageSpecDto.getEventOutputParams();
            }


            // 开始解析数据
            if (characteristicSpecDtoList == null || characteristicSpecDtoList.size() == 0) {
                // 未配置事件参数不进行解析, 直接上报
                eventDataDtoList = new ArrayList<>();
                // Without configured characteristics, one entry carries the topic as its code, the
                // spec name as its name and the whole raw string as its value.
                eventDataDto.setCode(topic);
                eventDataDto.setName(eventSpecName);
                eventDataDto.setValue(eventDataStr);
                eventDataDtoList.add(eventDataDto);
            } else {
                // 遍历，对数据解析
                for (CharacteristicSpecDto charSpec : characteristicSpecDtoList) {
                    // getString turns numbers into text. For example, data {"temp":21,"rh":null}
                    // with codes temp and hum yields one entry, code "temp" with value "21". The
                    // null rh and the missing hum are skipped.
                    if (dataJson.getString(charSpec.getCharSpecCode()) != null) {
                        eventDataDto = new EventDataDto();
                        // A missing "data" object makes dataJson null, so the first iteration
                        // throws and the method returns an empty list.
                        eventDataDto.setValue(dataJson.getString(charSpec.getCharSpecCode()));
                        eventDataDto.setName(charSpec.getCharSpecName());
                        eventDataDto.setCode(charSpec.getCharSpecCode());
                        eventDataDtoList.add(eventDataDto);
                    } else {
                        continue;
                    }
                }
            }
        } catch (RuntimeException e) {
            // This message is logged for any RuntimeException, including failed spec lookups, not
            // only for input that is not JSON.
            log.warn("不是JSON数据，无法映射物模型中的事件参数:" + eventDataStr);
        }
        return eventDataDtoList;
    }

    private Integer findFlinkMetaBySpecId(String specId) {
        // Counts rows in the Flink metadata table for the spec id. specId is bound as a string
        // parameter.
        StringBuilder sqlStr = new StringBuilder("SELECT count(1) flinkCount FROM tb_flink_meta where spec_id  = :specId");

        Query query = entityManager.createNativeQuery(sqlStr.toString());
        query.setParameter("specId", specId);
        // Hibernate's addScalar makes the count come back as an Integer, which allows the cast
        // below regardless of the database's own numeric type.
        query.unwrap(SQLQuery.class).addScalar("flinkCount", StandardBasicTypes.INTEGER);
        return (Integer) query.getSingleResult();
    }
}
