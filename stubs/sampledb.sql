-- Stand-in for the practice application's database (that application is not here): the tables
-- and columns the statistic views read, and a few rows in two quarters of this year and one of
-- last year. Run it with Derby's ij on a new encrypted database (see README).
CREATE SCHEMA ADDON_CORE;
CREATE TABLE ADDON_CORE.VERIFICATION (ID_VERIFICATION INT PRIMARY KEY, DELETEFLAG CHAR(1));
CREATE TABLE ADDON_CORE.DOCUMENTATION_SHORT (ID_DOCUMENTATION_SHORT INT PRIMARY KEY,
    ID_VERIFICATION INT, INVISIBLE INT, CREATED DATE);
INSERT INTO ADDON_CORE.VERIFICATION VALUES (1, '0'), (2, '1');
-- this year's Q1: 3 rows, one deleted and one with INVISIBLE 2, so the view counts 1;
-- this year's Q3: 2 rows on its bounds; last year's Q4: 1 row
INSERT INTO ADDON_CORE.DOCUMENTATION_SHORT VALUES
    (1, 1, 0, DATE(TRIM(CHAR(YEAR(CURRENT_DATE))) || '-02-10')),
    (2, 2, 0, DATE(TRIM(CHAR(YEAR(CURRENT_DATE))) || '-02-11')),
    (3, 1, 2, DATE(TRIM(CHAR(YEAR(CURRENT_DATE))) || '-03-12')),
    (4, 1, 1, DATE(TRIM(CHAR(YEAR(CURRENT_DATE))) || '-07-01')),
    (5, 1, 0, DATE(TRIM(CHAR(YEAR(CURRENT_DATE))) || '-09-30')),
    (6, 1, 0, DATE(TRIM(CHAR(YEAR(CURRENT_DATE) - 1)) || '-12-31'));
