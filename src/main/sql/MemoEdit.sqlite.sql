-- MemoEdit.sqlite: the learner's data. ZCOLLECTIONDATA's column order is fixed by CardHelper's
-- positional INSERTs and ZCOLLECTIONDATA.PROJECTION; ZANCHOR's by Upgrade's INSERT ... SELECT.
-- The Free level's collection Level_L1 holds every L1 word, unseen (scores 0, commands NotSpecified = 3).
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');
CREATE TABLE ZCOLLECTIONDATA (Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER, Z_OPT INTEGER,
  ZLEARN_SCORE INTEGER, ZSPELL_SCORE INTEGER, ZWORDID INTEGER, ZWORD_PUTOFF INTEGER,
  ZLEARN_SHOWTIME REAL, ZSPELL_SHOWTIME REAL, ZCOLLECTIONNAME VARCHAR,
  ZSPELL_CMD INTEGER DEFAULT 3, ZLEARN_CMD INTEGER DEFAULT 3);
CREATE TABLE ZANCHOR (Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER, Z_OPT INTEGER, ZANCHORID INTEGER,
  ZLANGUAGE_SUFIX INTEGER, ZVOTES INTEGER, ZWORDID INTEGER, ZADDITIONDATE INTEGER,
  ZAVERAGEVOTE REAL, ZANCHORTEXT VARCHAR, ZAUTHORNAME VARCHAR);
CREATE TABLE ZANCHORVOTE (Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER, Z_OPT INTEGER, ZANCHORID INTEGER);
INSERT INTO ZCOLLECTIONDATA VALUES
(NULL, 0, 0, 0, 0, 1, 0, 0, 0, 'Level_L1', 3, 3), -- dom
(NULL, 0, 0, 0, 0, 2, 0, 0, 0, 'Level_L1', 3, 3), -- okno
(NULL, 0, 0, 0, 0, 3, 0, 0, 0, 'Level_L1', 3, 3), -- stół
(NULL, 0, 0, 0, 0, 4, 0, 0, 0, 'Level_L1', 3, 3), -- chleb
(NULL, 0, 0, 0, 0, 5, 0, 0, 0, 'Level_L1', 3, 3), -- jabłko
(NULL, 0, 0, 0, 0, 6, 0, 0, 0, 'Level_L1', 3, 3), -- woda
(NULL, 0, 0, 0, 0, 7, 0, 0, 0, 'Level_L1', 3, 3), -- matka
(NULL, 0, 0, 0, 0, 8, 0, 0, 0, 'Level_L1', 3, 3), -- brat
(NULL, 0, 0, 0, 0, 9, 0, 0, 0, 'Level_L1', 3, 3), -- kot
(NULL, 0, 0, 0, 0, 10, 0, 0, 0, 'Level_L1', 3, 3), -- pies
(NULL, 0, 0, 0, 0, 11, 0, 0, 0, 'Level_L1', 3, 3); -- ptak
