insert into team (id, name) values (1, 'Red'), (2, 'Blue');
insert into person (id, name, age, born, active, team_id) values (1, 'Ann', 25, '2020-01-01 10:00:00', true, 1), (2, 'Bob', 30, '2021-06-15 12:00:00', false, 2), (3, 'Joanna', 35, '2022-03-01 08:00:00', true, 1), (4, 'Dan', 40, '2023-09-09 09:00:00', false, null);
insert into book (id, title, person_id) values (1, 'Java', 1), (2, 'SQL', 1), (3, 'Go', 2), (4, 'Spring', 3);
