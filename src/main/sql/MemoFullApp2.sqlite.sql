-- MemoFullApp2.sqlite: the full version's dictionary, of which the Free build only counts the words of
-- each paid level (CardHelper.countCardInOnLevel, ZLEVEL '1'..'4'). Its rows carry just an id and a level.
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');
CREATE TABLE ZWORD (Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER, Z_OPT INTEGER, ZWORDID INTEGER,
  ZCATEGORY_1 VARCHAR, ZCATEGORY_2 VARCHAR, ZLEVEL VARCHAR, ZPHRASE_1 BLOB, ZPHRASE_2 BLOB,
  ZWORD_1_1 BLOB, ZWORD_1_2 BLOB, ZWORD_2_1 BLOB, ZWORD_2_2 BLOB);
WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 800),
  levels(code, words) AS (VALUES ('1', 500), ('2', 600), ('3', 700), ('4', 800))
INSERT INTO ZWORD (ZWORDID, ZLEVEL) SELECT code * 1000 + i, code FROM levels, n WHERE i <= words ORDER BY code, i;
