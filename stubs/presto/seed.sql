-- Sample data for the memory catalogs hive and chbase, which stand in for the Hive and chbase
-- stores that the code's SQL names. Memory tables are lost when Presto stops, so each is dropped
-- and made again. xwhen is epoch ms inside the ds day (UTC); day 20261202 holds more rows than the
-- sample config's limit, so it is read in slices by abs(distinct_id); day 20261203, outside the sample
-- config's days, holds a row without distinct_id.
CREATE SCHEMA IF NOT EXISTS hive.db_app1;
CREATE SCHEMA IF NOT EXISTS hive.db_app2;
CREATE SCHEMA IF NOT EXISTS chbase.db_app1;

DROP TABLE IF EXISTS hive.db_app1.event_vd;
CREATE TABLE hive.db_app1.event_vd (
    xwho varchar, xwhat varchar, xwhen bigint, ds varchar, distinct_id bigint,
    amount double, item_count bigint, is_vip boolean, page varchar, pay_time bigint
);
INSERT INTO hive.db_app1.event_vd VALUES
    ('u1', 'pay', 1796126400000, '20261201', 101, 12.5, 2, true, '/cart', 1796126400000),
    ('u2', 'view', 1796126460000, '20261201', -102, NULL, NULL, false, '/home', NULL),
    ('u3', 'view', 1796126520000, '20261201', 103, NULL, NULL, NULL, '/list', NULL),
    ('u1', 'view', 1796212800000, '20261202', 101, NULL, NULL, true, '/home', NULL),
    ('u2', 'pay', 1796212860000, '20261202', -102, 8.0, 1, false, '/cart', 1796212860000),
    ('u3', 'view', 1796212920000, '20261202', 103, NULL, NULL, NULL, '/list', NULL),
    ('u4', 'view', 1796212980000, '20261202', -104, NULL, NULL, true, '/home', NULL),
    ('u5', 'pay', 1796213040000, '20261202', 105, 99.9, 3, false, '/cart', 1796213040000),
    ('u6', 'view', 1796213100000, '20261202', 106, NULL, NULL, NULL, '/list', NULL),
    ('u7', 'view', 1796213160000, '20261202', -107, NULL, NULL, true, '/home', NULL),
    ('u8', 'view', 1796299200000, '20261203', 108, NULL, NULL, NULL, '/home', NULL),
    ('u9', 'view', 1796299260000, '20261203', NULL, NULL, NULL, NULL, '/list', NULL),
    ('u10', 'view', 1796299320000, '20261203', -110, NULL, NULL, NULL, '/home', NULL),
    ('u11', 'view', 1796299380000, '20261203', 111, NULL, NULL, NULL, '/list', NULL);

DROP TABLE IF EXISTS hive.db_app2.event_vd;
CREATE TABLE hive.db_app2.event_vd (
    xwho varchar, xwhat varchar, xwhen bigint, ds varchar, distinct_id bigint, page varchar
);
INSERT INTO hive.db_app2.event_vd VALUES
    ('v1', 'view', 1796126400000, '20261201', 201, '/a'),
    ('v2', 'view', 1796212800000, '20261202', 202, '/b');

DROP TABLE IF EXISTS chbase.db_app1.profile;
CREATE TABLE chbase.db_app1.profile (
    xwho varchar, distinct_id bigint, city varchar, age bigint, register_time bigint
);
INSERT INTO chbase.db_app1.profile VALUES
    ('u1', 101, 'Hangzhou', 30, 1795163400000),
    ('u2', -102, 'Beijing', 25, NULL),
    ('u3', 103, NULL, NULL, NULL);
