INSERT INTO area (id, pid, name) VALUES
(1, 0, 'Beijing'), (101, 1, 'Dongcheng'), (102, 1, 'Haidian'),
(2, 0, 'Shanghai'), (201, 2, 'Huangpu'), (202, 2, 'Pudong'),
(3, 0, 'Guangdong'), (301, 3, 'Guangzhou'), (302, 3, 'Shenzhen'), (303, 3, 'Zhuhai'),
(4, 0, 'Zhejiang'), (401, 4, 'Hangzhou'), (402, 4, 'Ningbo'),
(5, 0, 'Sichuan'), (501, 5, 'Chengdu'), (502, 5, 'Mianyang');
