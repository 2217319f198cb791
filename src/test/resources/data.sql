INSERT INTO cb_char_spec_value (ID, CODE) VALUES (701002001, 'String'), (701002002, 'Hex'), (701002003, 'Json'), (701002009, 'Other'), (701001001, 'MQTT');
-- products: 100 text (with flink), 101 hex, 102 json text, 103 no protocol, 104 another code; 109 has a message spec only
INSERT INTO res_resource_spec (SPEC_ID, PRODUCT_KEY, DATA_EXCHANGE_PROTOCOL, PHYSICAL_PROTOCOL) VALUES
    (100, 'p100', 701002001, 701001001), (101, 'p101', 701002002, NULL), (102, 'p102', 701002003, NULL), (103, 'p103', NULL, NULL), (104, 'p104', 701002009, NULL);
INSERT INTO cb_spec (SPEC_ID, SPEC_NAME, CREATE_DATE) VALUES (100, '温湿度计', '2026-01-01 00:00:00'), (900, '机房', '2026-01-01 00:00:00');
INSERT INTO tb_flink_meta (spec_id) VALUES (100);
INSERT INTO res_terminal_message_spec (SPEC_ID, SPEC_NAME, MESSAGE_TOPIC, MESSAGE_CODE, UP_SPEC_ID, RESOURCE_SPEC_ID) VALUES
    (1000, '属性', 'property', NULL, NULL, NULL), (1001, '属性上报', 'uploadInfo', NULL, 1000, 100), (1002, '状态上报', 'status', 'MESSAGE_TYPE_UP_STATUS', NULL, 100),
    (1011, '上报', 'uploadInfo', NULL, NULL, 101), (1012, '上报', 'uploadInfo', NULL, NULL, 102), (1013, '上报', 'uploadInfo', NULL, NULL, 103), (1014, '上报', 'uploadInfo', NULL, NULL, 104), (1019, '上报', 'uploadInfo', NULL, NULL, 109);
INSERT INTO res_spec_char_use (SPEC_ID, CHAR_SPEC_CODE, CHAR_SPEC_NAME, CHAR_SPEC_TYPE, DERIVATION_FORMULA) VALUES
    (100, 'model', '型号', '1', NULL), (100, 'temp', '温度', '2', NULL), (100, 'hum', '湿度', '2', NULL), (100, 'temp2', '双倍温度', '3', 'temp*2');
-- the gateway gw-1 relays for child-1, whose parent chain is hub-1, then top-1; dev-1 is bound to asset-1
INSERT INTO res_terminal (RESOURCE_ID, RESOURCE_NAME, RESOURCE_SECRET, SPEC_ID, IMEI) VALUES
    ('dev-1', '一号', 's', 100, '860001'), ('gw-1', '网关', 's', 100, NULL), ('child-1', '子设备', 's', 100, '860002'),
    ('hub-1', '集线器', 's', 100, NULL), ('top-1', '总线', 's', 100, NULL), ('asset-1', '机房一', 's', 900, NULL);
INSERT INTO res_terminal_rela (RESOURCE_ID, REL_RESOURCE_ID) VALUES ('gw-1', 'child-1'), ('hub-1', 'child-1'), ('top-1', 'hub-1'), ('asset-1', 'dev-1');
-- subscribers of data type 1, 2 or both to s1, s2 and s3; of a product and an asset model
INSERT INTO api_subscriber (SUBSCRIBE_TARGET, TARGET_VALUE, API_NAME, TYPE, SUBSCRIBER_DATA_TYPE) VALUES
    ('device', 's1', 'property', 'http', '1'), ('device', 's2', 'property', 'http', '2'), ('device', 's3', 'property', 'http', '1'), ('device', 's3', 'property', 'http', '2'),
    ('device', 's1', 'online', 'mq', '1'), ('product', '105', 'property', 'http', '2'), ('assetModel', '906', 'property', 'http', '1');
