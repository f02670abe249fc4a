-- Column metadata read by ColumnUtil.getDataTypeInfo, and the user that MysqlUtil logs in as
-- (settings mysql.username and mysql.password of the sample config). Safe to load twice.
CREATE DATABASE IF NOT EXISTS db_app1;
CREATE DATABASE IF NOT EXISTS db_app2;

DROP TABLE IF EXISTS db_app1.tw_base_attr_info;
CREATE TABLE db_app1.tw_base_attr_info (
    code      VARCHAR(128) NOT NULL,
    data_type VARCHAR(32)  NOT NULL,
    type      VARCHAR(32)  NOT NULL,
    name      VARCHAR(128)
);
INSERT INTO db_app1.tw_base_attr_info (code, data_type, type, name) VALUES
    ('amount', 'number', 'event', '金额'),
    ('item_count', 'bigint', 'event', '件数'),
    ('is_vip', 'boolean', 'event', '是否会员'),
    ('page', 'string', 'event', '页面'),
    ('pay_time', 'datetime', 'event', '支付时间'),
    ('distinct_id', 'bigint', 'event', NULL),
    ('city', 'string', 'profile', '城市'),
    ('age', 'bigint', 'profile', '年龄'),
    ('register_time', 'datetime', 'profile', '注册时间');

DROP TABLE IF EXISTS db_app2.tw_base_attr_info;
CREATE TABLE db_app2.tw_base_attr_info LIKE db_app1.tw_base_attr_info;
INSERT INTO db_app2.tw_base_attr_info (code, data_type, type, name) VALUES
    ('page', 'string', 'event', '页面');

CREATE USER IF NOT EXISTS 'exporter'@'%' IDENTIFIED BY 'exporter';
GRANT SELECT ON db_app1.* TO 'exporter'@'%';
GRANT SELECT ON db_app2.* TO 'exporter'@'%';
